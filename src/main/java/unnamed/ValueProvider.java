package unnamed;

/**
 * Supplies a SyncSource each time it is called.
 */
public interface ValueProvider {
    SyncSource provideValue();
}
