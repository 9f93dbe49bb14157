// Stand-in for EmojiCompat's metadata repository, its scan state and glyph check.
package unnamed

import android.text.TextPaint
import java.nio.ByteBuffer

// One emoji sequence. The low two bits of glyphFlags cache the glyph check.
class EmojiMetadata(@JvmField val defaultEmoji: Boolean) {
    @JvmField
    var glyphFlags = 0

    fun metadataItem() = MetadataItem(ByteBuffer.allocate(0), 0)
}

// A flatbuffer table with no fields set: every field offset is 0.
class MetadataItem(@JvmField val buffer: Any, @JvmField val position: Int) {
    fun fieldOffset(field: Int): Int = 0
}

// The tree of known sequences, one node per code point.
class EmojiMetadataRepo {
    @JvmField
    val rootNode = EmojiNode()

    fun put(metadata: EmojiMetadata, vararg codePoints: Int) {
        var node = rootNode
        for (codePoint in codePoints) {
            node = node.children.getOrPut(codePoint) { EmojiNode() }
        }
        node.metadata = metadata
    }
}

class EmojiStateMachine {
    @JvmField
    var state = 1
    lateinit var root: EmojiNode
    lateinit var current: EmojiNode
    lateinit var flushNode: EmojiNode

    @JvmField
    var depth = 0

    @JvmField
    var lastCodepoint = 0

    fun reset() {
        state = 1
        current = root
        depth = 0
    }

    // A single code point shows as emoji when its metadata says so or it came with U+FE0F.
    fun isInEmojiPresentation(): Boolean = current.metadata.defaultEmoji || lastCodepoint == 0xFE0F
}

interface EmojiCallback {
    fun handle(sequence: CharSequence, start: Int, end: Int, metadata: EmojiMetadata): Boolean

    fun result(): Any?
}

class GlyphChecker(@JvmField val textPaint: TextPaint) {
    companion object {
        @JvmField
        val stringBuilder = ThreadLocal<StringBuilder>()
    }
}
