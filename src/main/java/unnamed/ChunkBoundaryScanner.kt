/*
 * Lazily yields every key whose control byte marks a filled slot. It scans the table's control
 * words eight slots at a time and stores each hit's slot index in context.index before yielding
 * it.
 */
package unnamed

fun ChunkBoundaryScanner(chunks: PackedChunks, context: ChunkCursor) = sequence {
    val longs = chunks.table.longs
    val last = longs.size - 2
    if (last < 0) return@sequence
    var i = 0
    while (true) {
        var word = longs[i]
        if (((word.inv() shl 7) and word and -9187201950435737472L) != -9187201950435737472L) {
            // Each word covers 8 slots, except the last one, where the sign bit of ~(i - last)
            // gives 7; the scan ends there.
            val count = 8 - ((i - last).inv() ushr 31)
            for (idx in 0 until count) {
                // a control byte below 0x80 marks a filled slot
                if ((word and 0xFFL) < 128L) {
                    context.index = (i shl 3) + idx
                    yield(chunks.table.keys[context.index])
                }
                word = word shr 8
            }
            if (count != 8) return@sequence
        }
        if (i == last) return@sequence
        i++
    }
}
