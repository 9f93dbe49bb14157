package unnamed

/** Fills the first count bytes of buffer with the file's bytes from offset on. */
fun interface BlockSource {
    operator fun invoke(offset: Long, buffer: ByteArray, count: Int)
}
