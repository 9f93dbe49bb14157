// Stand-in for kotlinx.coroutines' runBlocking under the first commit's name.
package unnamed;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

public final class BlockingRunner {
    /** Runs the suspend block on the interceptor and blocks this thread until it returns. */
    public static Object runBlocking(CoroutineInterceptor interceptor, Function2 block) throws InterruptedException {
        return BuildersKt.runBlocking(interceptor.interceptor, (scope, continuation) -> block.invoke(scope, continuation));
    }
}
