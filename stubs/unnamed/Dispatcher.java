// Stand-in for kotlinx.coroutines' CoroutineDispatcher as an element of the first commit's CoroutineContext.
package unnamed;

public class Dispatcher extends CoroutineInterceptor {
    public Dispatcher(kotlinx.coroutines.CoroutineDispatcher dispatcher) {
        super(dispatcher);
    }
}
