// Stand-in for kotlinx.coroutines' CompletableDeferred() under the first commit's name.
package unnamed;

public final class JobFactory {
    public static JobImpl create() {
        return new JobImpl();
    }
}
