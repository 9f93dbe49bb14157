package unnamed

/** One ADB frame: a command word, two arguments and a payload. */
class AdbMessage(val command: Int, val arg0: Int, val arg1: Int, val payload: ByteArray) {
    /** A frame without payload from the host's stream 1 to the peer's stream [remote]. */
    constructor(command: Int, remote: Int) : this(command, 1, remote, ByteArray(0))

    companion object {
        // The four ASCII letters of each name, read as a little-endian int.
        const val CONNECT = 0x4e584e43
        const val AUTH = 0x48545541
        const val OPEN = 0x4e45504f
        const val OKAY = 0x59414b4f
        const val CLOSE = 0x45534c43
        const val WRITE = 0x45545257
    }
}
