package unnamed

// Runs when a transport closes; kind picks the job. Kind 5 belongs to the sideload transport of
// waitForSideloadDevice: once closed, it is no longer the one closeStream releases.
class CloseHandler(@JvmField val kind: Byte) : () -> Unit {
    @JvmField
    var target: Any? = null

    @JvmField
    var device: Any? = null

    override fun invoke() {
        when (kind.toInt()) {
            5 -> {
                val repository = target as PhoneDataRepository
                if ((repository.kind as? AdbChannel)?.onClose === this) repository.kind = null
            }
        }
    }
}
