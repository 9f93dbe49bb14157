// Stand-in for the Compose runtime's precondition failure under the first commit's name.
package unnamed;

public final class Preconditions {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
