// Stands in for Compose's Arrangement, reduced to the spacing in dp between children.
package unnamed;

public final class Arrangements {
    public static final Float top = 0f;

    public static Float spacedBy(float dp) {
        return dp;
    }
}
