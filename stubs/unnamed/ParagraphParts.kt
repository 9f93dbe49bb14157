// Stands in for Compose text internals under short names (annotated string and its ranges, text and paragraph styles, density, font resolver, paragraph intrinsics) for JmapRepository's multi-paragraph intrinsics role.
package unnamed

/** Paragraph intrinsics: a() min width, b() fonts stale, c() max width. */
interface h01 {
    fun a(): Float
    fun b(): Boolean
    fun c(): Float
}

/** A range from [b] to [c] carrying [a] (a style or a placeholder). */
class ba(@JvmField val b: Int, @JvmField val c: Int, @JvmField val a: Any?)

/** An annotated string: text [f], span styles [e], paragraph styles [h]. */
class ca(@JvmField val f: String, @JvmField val e: List<ba>?, @JvmField val h: List<ba>? = null)

/** Density: [a] pixels per dp. */
class rt(@JvmField val a: Float = 1f)

/** Font family resolver. */
class y40

/** Text style: span style [a], paragraph style [b]. */
class ur1(@JvmField val a: Any?, @JvmField val b: j01)

/** Paragraph style; [b] is the text direction, 0 when unset. */
class j01(
    @JvmField val a: Any?, @JvmField val b: Int, @JvmField val c: Any?, @JvmField val d: Any?, @JvmField val e: Any?,
    @JvmField val f: Any?, @JvmField val g: Any?, @JvmField val h: Any?, @JvmField val i: Any?
) {
    /** This style with [other]'s set values on top. */
    fun a(other: j01?): j01 = if (other == null) this else j01(
        other.a ?: a, if (other.b != 0) other.b else b, other.c ?: c, other.d ?: d, other.e ?: e,
        other.f ?: f, other.g ?: g, other.h ?: h, other.i ?: i
    )
}

/** One paragraph's intrinsics [a] and its range [b], [c] in the whole text. */
class g01 {
    lateinit var a: h01
    var b = 0
    var c = 0
}

/** Lazy min (kind 0) or max (kind 1) intrinsic width of the paragraphs of JmapRepository [f]. */
class qs0(private val kind: Byte) : () -> Float {
    @JvmField
    var f: Any? = null

    override fun invoke(): Float = ((f as JmapRepository).extra as List<g01>).maxOfOrNull {
        if (kind.toInt() == 0) it.a.a() else it.a.c()
    } ?: 0f
}

/** Orders ranges by start. */
class t40(private val kind: Byte) : Comparator<ba> {
    override fun compare(x: ba, y: ba): Int = x.b.compareTo(y.b)
}

/** Keeps every span style. */
class t0(private val kind: Byte) : (Any?) -> Boolean {
    override fun invoke(item: Any?): Boolean = true
}

object de0 {
    @JvmStatic
    fun a(message: String): Nothing = throw IllegalArgumentException(message)
}

object da {
    /** The span styles of [text] that [keep] accepts and that overlap [start, end), relative to start. */
    fun a(text: ca, start: Int, end: Int, keep: (Any?) -> Boolean): List<ba>? = text.e
        ?.filter { keep(it.a) && b(start, end, it.b, it.c) }
        ?.map { ba(maxOf(it.b, start) - start, minOf(it.c, end) - start, it.a) }

    /** Whether range [rStart, rEnd) overlaps or lies within [lStart, lEnd). */
    fun b(lStart: Int, lEnd: Int, rStart: Int, rEnd: Int): Boolean =
        maxOf(lStart, rStart) < minOf(lEnd, rEnd) || (lStart <= rStart && rEnd <= lEnd)
}

object xr0 {
    /** Plain intrinsics: each char 8 dp wide; min is the longest word, max the longest line. */
    fun a(text: String, style: ur1, spans: List<ba>, density: rt, fonts: y40, placeholders: List<ba>, flag: Boolean): h01 {
        val width = 8f * density.a
        return object : h01 {
            override fun a(): Float = (text.split(' ', '\n').maxOfOrNull { it.length } ?: 0) * width
            override fun b(): Boolean = false
            override fun c(): Float = (text.split('\n').maxOfOrNull { it.length } ?: 0) * width
        }
    }
}
