// Stands in for AndroidX internals (Room's execSQL and open delegate, saveable state, activity result, bidi run, okio asset source) for JmapRepository's other roles; ConnectionWrapper is its Room connection, NoTimeout its asset source's timeout.
package unnamed

import android.content.Context
import android.content.Intent
import java.io.Closeable
import java.io.DataInputStream
import java.io.EOFException
import java.io.InputStream

object SQLite {
    fun execSQL(connection: ConnectionWrapper, sql: String) = connection.unwrap().execSQL(sql)
}

/** A schema's [identityHash]. */
class RoomOpenDelegate(@JvmField val identityHash: String)

/** A state [value]; set() sets it. */
open class MutableStateValue(@JvmField var value: Any? = null) {
    open fun set(value: Any?) {
        this.value = value
    }
}

/** The value provider of a saveable [registry]. */
class SavedStateProvider(private val kind: Byte) {
    @JvmField
    var registry: Any? = null
}

/** A pending activity result, held in [result]. */
class PendingActivityResult(@JvmField val result: MutableStateValue)

/** An activity result. */
class ActivityResult(@JvmField val resultCode: Int, @JvmField val data: Intent?)

/** A bidi run from [start] to [end], right to left when [isRtl]. */
class BidiRun {
    @JvmField
    var start = 0

    @JvmField
    var end = 0

    @JvmField
    var isRtl = false
}

/** The application [context]; [instance] holds it once set. */
class ApplicationContextHolder(@JvmField val context: Context?) {
    companion object {
        @JvmField
        var instance: ApplicationContextHolder? = null
    }
}

/** A source reading stream [input] under [timeout]. */
class InputStreamSource(private val kind: Byte) {
    @JvmField
    var input: Any? = null

    @JvmField
    var timeout: Any? = null
}

/** A buffered big-endian reader over a source. */
class RealBufferedSource(source: InputStreamSource) : Closeable {
    private val input = DataInputStream(source.input as InputStream)

    fun readInt(): Int = input.readInt()

    fun readByteArray(count: Int): ByteArray = input.readNBytes(count).also { if (it.size < count) throw EOFException() }

    override fun close() = input.close()
}
