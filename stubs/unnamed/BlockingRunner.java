// Stand-in for kotlinx.coroutines' runBlocking under the first commit's name.
package unnamed;

import kotlinx.coroutines.BuildersKt;

public final class BlockingRunner {
    /** Runs the suspend block on the interceptor and blocks this thread until it returns. */
    public static Object runBlocking(CoroutineInterceptor interceptor, TwoArgFunction block) throws InterruptedException {
        return BuildersKt.runBlocking(interceptor.interceptor, (scope, continuation) -> block.invoke(scope, continuation));
    }
}
