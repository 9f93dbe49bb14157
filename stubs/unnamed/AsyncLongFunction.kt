// Stand-in for Compose's NestedScrollConnection (post-scroll and post-fling) under the name JsonValueWriter implements.
package unnamed

interface AsyncLongFunction {
    /** After a scroll: takes what is left of [position] (a packed offset) and returns the part consumed. */
    fun transform(offset: Long, position: Long, bytesRead: Int): Long

    /** After a fling: takes the velocity left in [position] and returns the consumed part, boxed as [LongResult]. */
    suspend fun transformSuspend(offset: Long, position: Long): Any?
}
