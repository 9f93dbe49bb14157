package unnamed

/** A phone that did not do what the install step needs. */
open class DeviceException(message: String, code: Int = 0) : RuntimeException(message)
