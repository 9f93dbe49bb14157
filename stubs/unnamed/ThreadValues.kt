// Stand-in for the Compose runtime's per-thread value internals: the thread map and thread ids.
package unnamed

import android.os.Looper
import java.util.Arrays

// Thread ids in ascending order with a value each. find gives the index or a negative number.
class ThreadMap(@JvmField val keys: LongArray, @JvmField val values: Array<Any?>) {
    fun find(threadId: Long): Int = Arrays.binarySearch(keys, threadId)

    // A new map with the entry added in order; this one stays as it was.
    fun plus(threadId: Long, value: Any?): ThreadMap {
        val at = -(find(threadId) + 1)
        val newKeys = LongArray(keys.size + 1)
        val newValues = arrayOfNulls<Any?>(keys.size + 1)
        for (i in keys.indices) {
            val to = if (i < at) i else i + 1
            newKeys[to] = keys[i]
            newValues[to] = values[i]
        }
        newKeys[at] = threadId
        newValues[at] = value
        return ThreadMap(newKeys, newValues)
    }
}

object ThreadIds {
    @JvmStatic
    fun current(): Long = Thread.currentThread().id
}

object MainThread {
    @JvmStatic
    val id: Long
        get() = Looper.getMainLooper().thread.id
}
