package unnamed

import java.io.IOException

/** A request that failed on the way or at the far end (ResourceLoader declares it). */
open class NetworkException(message: String?) : IOException(message)

class HttpStatusException(@JvmField val statusCode: Int) : NetworkException("HTTP $statusCode")

/** The far end answered but refused or could not do what was asked. */
open class ServerException(message: String?) : NetworkException(message)

class JmapException(message: String) : ServerException(message)

class PhotoServiceException(message: String) : ServerException(message)
