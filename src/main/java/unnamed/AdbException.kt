package unnamed

/** A broken ADB exchange, or a refused image manifest. */
class AdbException(message: String) : RuntimeException(message)
