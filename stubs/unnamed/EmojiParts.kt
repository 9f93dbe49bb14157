// Stands in for EmojiCompat's metadata internals (a flatbuffer table, a glyph, the codepoint trie) for PhotoUploadClient's emoji metadata role.
package unnamed

import java.nio.ByteBuffer

/** A flatbuffer table at [position] in [buffer]. */
open class MetadataList(@JvmField val buffer: Any?, @JvmField val position: Int) {
    /** The offset of field [field] from the table, or 0 when the table lacks it. */
    fun offsetOf(field: Int): Int {
        val bytes = buffer as ByteBuffer
        val vtable = position - bytes.getInt(position)
        return if (field < bytes.getShort(vtable)) bytes.getShort(vtable + field).toInt() else 0
    }
}

/** Glyph [index] of the metadata list held by [owner]. */
class EmojiGlyph(private val owner: PhotoUploadClient, private val index: Int) {
    fun metadataItem(): MetadataList {
        val list = owner.factory as MetadataList
        val bytes = list.buffer as ByteBuffer
        val field = list.offsetOf(6) + list.position
        val element = field + bytes.getInt(field) + 4 + index * 4
        return MetadataList(bytes, element + bytes.getInt(element))
    }

    fun codepointAt(index: Int): Int {
        val item = metadataItem()
        val bytes = item.buffer as ByteBuffer
        val field = item.offsetOf(16) + item.position
        return bytes.getInt(field + bytes.getInt(field) + 4 + index * 4)
    }
}

/** Glyphs by their codepoint sequences. */
class EmojiTrieNode(capacity: Int) {
    val children = HashMap<Int, EmojiTrieNode>(capacity)
    var glyph: EmojiGlyph? = null

    fun put(glyph: EmojiGlyph, start: Int, end: Int) {
        val child = children.getOrPut(glyph.codepointAt(start)) { EmojiTrieNode(1) }
        if (end > start) child.put(glyph, start + 1, end) else child.glyph = glyph
    }
}
