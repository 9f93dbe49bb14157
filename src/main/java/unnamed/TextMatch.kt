package unnamed

import java.util.Locale

/** Compares the names a manifest gives with the ones the phone reports (Build.MANUFACTURER, Build.MODEL). */
object TextMatch {
    /** Equal once trimmed, with runs of blanks made one and case ignored; a missing name matches nothing. */
    @JvmStatic
    fun matches(expected: String?, actual: String?): Boolean {
        if (expected == null || actual == null) return false
        return normalize(expected).let { it.isNotEmpty() && it == normalize(actual) }
    }

    private fun normalize(text: String) = text.trim().replace(Regex("\\s+"), " ").lowercase(Locale.ROOT)
}
