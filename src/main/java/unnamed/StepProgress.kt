package unnamed

/** Where the flash plan is: step [index] (from 1) of [count], named [title], with [done] of [total] bytes sent. */
data class StepProgress(
    @JvmField val index: Int,
    @JvmField val count: Int,
    @JvmField val title: String?,
    @JvmField val done: Long,
    @JvmField val total: Long,
)
