// Stands in for Compose text internals (annotated string and its ranges, text and paragraph styles, font resolver, paragraph intrinsics) for JmapRepository's multi-paragraph intrinsics role; DensityInfo is its density.
package unnamed

/** Paragraph intrinsics: min width, whether the resolved fonts are stale, max width. */
interface ParagraphIntrinsics {
    fun minIntrinsicWidth(): Float
    fun hasStaleResolvedFonts(): Boolean
    fun maxIntrinsicWidth(): Float
}

/** AnnotatedString.Range: a range from [b] to [c] carrying [a] (a style or a placeholder). */
class AnnotatedRange(@JvmField val b: Int, @JvmField val c: Int, @JvmField val a: Any?)

/** An annotated string: its text, span styles and paragraph styles. */
class AnnotatedString(@JvmField val text: String, @JvmField val spanStyles: List<AnnotatedRange>?, @JvmField val paragraphStyles: List<AnnotatedRange>? = null)

/** Font family resolver. */
class FontFamilyResolver

/** Compose's TextStyle (the renderer's TextStyle holds only a size and a weight): a span style and a paragraph style. */
class RichTextStyle(@JvmField val spanStyle: Any?, @JvmField val paragraphStyle: ParagraphStyle)

/** Paragraph style; [textDirection] is 0 when unset. */
class ParagraphStyle(
    @JvmField val a: Any?, @JvmField val textDirection: Int, @JvmField val c: Any?, @JvmField val d: Any?, @JvmField val e: Any?,
    @JvmField val f: Any?, @JvmField val g: Any?, @JvmField val h: Any?, @JvmField val i: Any?
) {
    /** This style with [other]'s set values on top. */
    fun merge(other: ParagraphStyle?): ParagraphStyle = if (other == null) this else ParagraphStyle(
        other.a ?: a, if (other.textDirection != 0) other.textDirection else textDirection, other.c ?: c, other.d ?: d, other.e ?: e,
        other.f ?: f, other.g ?: g, other.h ?: h, other.i ?: i
    )
}

/** One paragraph's [intrinsics] and its range [startIndex], [endIndex] in the whole text. */
class ParagraphIntrinsicInfo {
    lateinit var intrinsics: ParagraphIntrinsics
    var startIndex = 0
    var endIndex = 0
}

/** Lazy min (kind 0) or max (kind 1) intrinsic width of the paragraphs of JmapRepository [f]. */
class IntrinsicWidthLambda(private val kind: Byte) : () -> Float {
    @JvmField
    var f: Any? = null

    override fun invoke(): Float = ((f as JmapRepository).extra as List<ParagraphIntrinsicInfo>).maxOfOrNull {
        if (kind.toInt() == 0) it.intrinsics.minIntrinsicWidth() else it.intrinsics.maxIntrinsicWidth()
    } ?: 0f
}

/** Orders ranges by start. */
class RangeStartComparator(private val kind: Byte) : Comparator<AnnotatedRange> {
    override fun compare(x: AnnotatedRange, y: AnnotatedRange): Int = x.b.compareTo(y.b)
}

/** Keeps every span style. */
class KeepAllSpans(private val kind: Byte) : (Any?) -> Boolean {
    override fun invoke(item: Any?): Boolean = true
}

object InlineClassHelper {
    @JvmStatic
    fun throwIllegalArgumentException(message: String): Nothing = throw IllegalArgumentException(message)
}

object AnnotatedStrings {
    /** The span styles of [text] that [keep] accepts and that overlap [start, end), relative to start. */
    fun localSpanStyles(text: AnnotatedString, start: Int, end: Int, keep: (Any?) -> Boolean): List<AnnotatedRange>? = text.spanStyles
        ?.filter { keep(it.a) && intersect(start, end, it.b, it.c) }
        ?.map { AnnotatedRange(maxOf(it.b, start) - start, minOf(it.c, end) - start, it.a) }

    /** Whether range [rStart, rEnd) overlaps or lies within [lStart, lEnd). */
    fun intersect(lStart: Int, lEnd: Int, rStart: Int, rEnd: Int): Boolean =
        maxOf(lStart, rStart) < minOf(lEnd, rEnd) || (lStart <= rStart && rEnd <= lEnd)
}

object ParagraphIntrinsicsFactory {
    /** Plain intrinsics: each char 8 dp wide; min is the longest word, max the longest line. */
    fun create(text: String, style: RichTextStyle, spans: List<AnnotatedRange>, density: DensityInfo, fonts: FontFamilyResolver, placeholders: List<AnnotatedRange>, flag: Boolean): ParagraphIntrinsics {
        val width = 8f * density.density
        return object : ParagraphIntrinsics {
            override fun minIntrinsicWidth(): Float = (text.split(' ', '\n').maxOfOrNull { it.length } ?: 0) * width
            override fun hasStaleResolvedFonts(): Boolean = false
            override fun maxIntrinsicWidth(): Float = (text.split('\n').maxOfOrNull { it.length } ?: 0) * width
        }
    }
}
