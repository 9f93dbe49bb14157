// Stands in for AndroidX internals under short names (Room's connection and identity hash, saveable state, activity result, bidi run, okio asset source) for JmapRepository's other roles.
package unnamed

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import java.io.Closeable
import java.io.DataInputStream
import java.io.EOFException
import java.io.InputStream
import java.util.concurrent.TimeUnit

/** A database connection. */
class pm1(@JvmField val a: SQLiteDatabase)

object fr0 {
    fun n(connection: pm1, sql: String) = connection.a.execSQL(sql)
}

/** A schema's identity hash [b]. */
class vb1(@JvmField val b: String)

/** A state value [b]; i() sets it. */
open class xk1(@JvmField var b: Any? = null) {
    open fun i(value: Any?) {
        b = value
    }
}

/** The value provider of a saveable registry [b]. */
class nl(private val kind: Byte) {
    @JvmField
    var b: Any? = null
}

/** A pending activity result, held in [e]. */
class qm1(@JvmField val e: xk1)

/** An activity result. */
class tm1(@JvmField val a: Int, @JvmField val b: Intent?)

/** A bidi run from [a] to [b], right to left when [c]. */
class vk0 {
    @JvmField
    var a = 0

    @JvmField
    var b = 0

    @JvmField
    var c = false
}

/** The application context [c]; [a] holds it once set. */
class l31(@JvmField val c: Context?) {
    companion object {
        @JvmField
        var a: l31? = null
    }
}

/** A source reading stream [f] under timeout [g]. */
class sb(private val kind: Byte) {
    @JvmField
    var f: Any? = null

    @JvmField
    var g: Any? = null
}

/** A timeout that never fires. */
class ks1 : Timeout() {
    override fun clear() = Unit

    override fun deadline(duration: Long, unit: TimeUnit): Timeout = this

    override fun timeout(nanos: Long): Timeout = this
}

/** A buffered big-endian reader over a source. */
class k71(source: sb) : Closeable {
    private val input = DataInputStream(source.f as InputStream)

    fun readInt(): Int = input.readInt()

    fun f(count: Int): ByteArray = input.readNBytes(count).also { if (it.size < count) throw EOFException() }

    override fun close() = input.close()
}
