// Stands in for a Compose holder of a shared instance.
package unnamed;

public final class q41 {
    public static final c m = new c();
}
