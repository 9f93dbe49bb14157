// Stand-in for kotlinx.coroutines' launch (with Kotlin's default-argument mask) under the first commit's name.
package unnamed;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

public final class CoroutineBuilders {
    /** Bit 1 of mask leaves context out, bit 2 start. */
    public static Token launch(kotlinx.coroutines.CoroutineScope scope, CoroutineContext context, CoroutineStart start,
            Function2 block, int mask) {
        CoroutineStart mode = (mask & 2) != 0 ? CoroutineStart.DEFAULT : start;
        return new Token(BuildersKt.launch(scope, CoroutineInterceptor.kotlinContext((mask & 1) != 0 ? null : context),
                mode.mode, (inner, continuation) -> block.invoke(inner, continuation)));
    }
}
