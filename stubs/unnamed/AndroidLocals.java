// Stands in for Compose UI's Android locals; ComposeHost provides the context's resources.
package unnamed;

public final class AndroidLocals {
    public static final LocalKey resources = new LocalKey(null);
}
