package unnamed

import java.io.IOException

/** The device asked for authorization ("auth") or answered with another banner than sideload. */
class SideloadException(message: String) : IOException(message)
