package unnamed

/** The ADB side of a USB transport: whole-buffer writes, reads of up to 16 KiB, a hook on close. */
open class AdbChannel : UsbTransport() {
    var onClose: (() -> Unit)? = null

    open fun read(): ByteArray = read(16384)

    open fun write(data: ByteArray) = write(data, data.size)

    override fun close() {
        super.close()
        onClose?.invoke()
    }
}
