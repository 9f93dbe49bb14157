// Stands in for the Kotlin, kotlinx.coroutines and kotlin.text internals TrustedHostFetcher uses under renamed names (toSet, withContext, Dispatchers.IO, Charsets).
package unnamed

import java.nio.charset.Charset
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ArrayHelpers {
    fun <T> toSet(items: Array<T>): Set<T> = items.toSet()
}

object ContextRunner {
    suspend fun <T> runWith(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T = withContext(context, block)
}

object BackgroundDispatcher {
    @JvmField
    val instance: CoroutineDispatcher = Dispatchers.IO
}

object TextCharsets {
    @JvmField
    val defaultCharset: Charset = Charsets.UTF_8

    @JvmField
    val UTF_8: Charset = Charsets.UTF_8
}
