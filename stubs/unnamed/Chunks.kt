// Stand-in for Compose's scatter-set storage (control-byte metadata words and keys) under the first commit's names.
package unnamed

/** Open-addressing storage: byte i of the metadata words is slot i's control byte (below 0x80 when the slot is filled). */
class PackedChunks(@JvmField val table: ChunkTable)

class ChunkTable(@JvmField val longs: LongArray, @JvmField val keys: Array<Any?>)

/** The slot a scan stands at. */
class ChunkCursor {
    @JvmField
    var index = 0
}
