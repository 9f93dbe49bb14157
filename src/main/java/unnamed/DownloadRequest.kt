package unnamed

/**
 * One release as the device manifest lists it: the phone models it is for, what the screens show
 * of it, and the image files to download.
 */
class DownloadRequest(
    @JvmField val manufacturer: String?,
    @JvmField val models: List<String>,
    @JvmField val product: String,
    @JvmField val name: String,
    @JvmField val version: String,
    @JvmField val build: String,
    @JvmField val date: String,
    @JvmField val files: List<ReleaseFile>,
) {
    fun totalSize(): Long = files.sumOf { it.size }
}

/** One image file of a release, checked against its size and SHA-256 digest. */
class ReleaseFile(
    @JvmField val name: String,
    @JvmField val size: Long,
    @JvmField val digest: String,
    @JvmField val url: String,
)
