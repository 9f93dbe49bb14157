package unnamed;

/**
 * Adds only a timeout in milliseconds and an overlay state to AdbCommandNames; it has no behaviour
 * of its own.
 */
public final class ProgressOverlay extends AdbCommandNames {
    public long timeoutMillis;
    public OverlayState state;
}
