// Stand-in for kotlinx.coroutines' StandaloneCoroutine under the first commit's name.
package unnamed;

public final class StandaloneCoroutine extends BaseCoroutine {
    public StandaloneCoroutine(CoroutineContext context, boolean active) {
        super(context);
    }
}
