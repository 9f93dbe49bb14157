// Stand-in for kotlinx.coroutines' AbstractCoroutine: a coroutine in a context of the first commit's types, run by kotlinx.
package unnamed;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.GlobalScope;

public abstract class BaseCoroutine {
    public final CoroutineContext context;

    protected BaseCoroutine(CoroutineContext context) {
        this.context = context;
    }

    /** Runs the suspend block on the context's interceptor, started as start says; the block's scope is the running coroutine. */
    public final void start(CoroutineStart start, Object receiver, kotlin.jvm.functions.Function2 block) {
        BuildersKt.launch(GlobalScope.INSTANCE, CoroutineInterceptor.kotlinContext(context), start.mode,
                (scope, continuation) -> block.invoke(scope, continuation));
    }
}
