package unnamed

import java.io.IOException

/** A server answered with an HTTP status outside 2xx. */
class HttpStatusException(@JvmField val statusCode: Int) : IOException("HTTP $statusCode")
