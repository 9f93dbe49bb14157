// Stand-ins for the parts a value collection reads and reports, under the first commit's names.
package unnamed

/** An entry a collection accepts. */
interface Item

/** What a collection reports: the current value and whether its caller was still active. */
data class CollectResult(val value: Any?, val isActive: Boolean)

/** [source] makes values from a result; [primary] and [secondary] are handed to it. */
class ValueConfig(@JvmField val source: Any?, @JvmField val primary: Any?, @JvmField val secondary: Any?)

object ValueFactory {
    /** The value [source] makes from a result, the pending entry and the two settings. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun create(source: Any?, result: Any?, pending: Any?, primary: Any?, secondary: Any?): Any? =
        (source as (Any?, Any?, Any?, Any?) -> Any?)(result, pending, primary, secondary)
}
