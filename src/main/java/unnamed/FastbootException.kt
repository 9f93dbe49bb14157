package unnamed

/** A fastboot device's FAIL, or a reply the protocol does not allow. */
class FastbootException(message: String, code: Int = 0) : DeviceException(message, code)
