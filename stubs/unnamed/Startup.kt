// Stand-in for androidx.startup's initializer type and the tracing helpers it uses.
package unnamed

import android.content.Context
import android.os.Trace

interface ComponentInitializer {
    fun create(context: Context): Any?

    fun dependencies(): List<Class<*>>
}

class InitializationException(cause: Throwable) : RuntimeException(cause)

object TraceSupport {
    @JvmStatic
    fun isEnabled(): Boolean = Trace.isEnabled()
}

object TraceNames {
    // Trace section names are limited to 127 characters.
    @JvmStatic
    fun truncate(name: String): String = name.take(127)
}
