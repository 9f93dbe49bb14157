/*
 * resume clears the images root except for this request's directory. It then finds the entries
 * whose stored file has the wrong length, checks free space for the bytes still missing, and
 * downloads those entries one at a time. downloadOne keeps a single SHA-256 digest across the
 * bytes already in a part file and the newly received ones, so a resumed file is still checked as
 * a whole. Progress reaches the listener as a running total of bytes against request.totalSize(),
 * and ensureActive between buffer reads lets cancellation stop either loop.
 */
package unnamed

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.security.MessageDigest

// Downloads the request's missing entries into ".part" files, resuming partial
// downloads, then checks size and SHA-256 of each before moving it into place.
class FileDownloadCoroutine(
    val client: ClientHelper,
    val request: DownloadRequest,
    val listener: ProgressListener,
    completion: Continuation?
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {

    override fun invoke(receiverArg: Any?, completionArg: Any?): Any? {
        val receiver = receiverArg as kotlinx.coroutines.CoroutineScope
        return (create(completionArg as Continuation, receiver) as FileDownloadCoroutine).resume(Unit)
    }

    override fun create(completion: Continuation, value: Any?): Continuation =
        FileDownloadCoroutine(client, request, listener, completion)

    override fun resume(value: Any?): Any? {
        ResultChecks.throwOnFailure(value)
        val imageDir = client.getCacheFile(request)
        val entries = request.files
        imageDir.mkdirs()
        // Remove everything in the root except this request's directory.
        client.getImagesRoot().listFiles()?.forEach {
            if (it != imageDir) FileUtils.delete(it)
        }

        // An entry counts as missing when its final file's length differs from its size. A file
        // that does not exist has length 0, so it is missing unless its size is 0.
        val missing = entries.filter { entry ->
            client.getFileFor(request, entry).length() != entry.size
        }

        // Only the bytes not yet in the part file count. With size 100 MB and 30 MB in the part,
        // 70 MB are needed. An oversized part is capped and counts as 0 here; downloadOne deletes
        // it later.
        val requiredBytes = missing.sumOf { entry ->
            entry.size - minOf(File(imageDir, "${entry.name}.part").length(), entry.size)
        }

        // 256 MiB of headroom is required on top of the remaining bytes. For example, 70 MB still
        // to fetch needs about 326 MB usable.
        if (imageDir.usableSpace < requiredBytes + 256L * 1024 * 1024) {
            throw InsufficientSpaceException("Not enough space")
        }

        // The running total starts with the complete entries. After each download it grows by the
        // full entry size, which is the same value that downloadOne uses as its base.
        var doneBytes = entries.filter { it !in missing }.sumOf { it.size }
        for (entry in missing) {
            downloadOne(imageDir, entry, doneBytes)
            doneBytes += entry.size
            listener.invoke(doneBytes, request.totalSize())
        }
        return Unit
    }

    private fun downloadOne(dir: File, entry: ImageFile, doneBytes: Long) {
        val context = this.context
        val part = File(dir, "${entry.name}.part")
        val md = MessageDigest.getInstance("SHA-256")
        // A part longer than the entry cannot be valid, so it is deleted and the download starts
        // from zero.
        if (part.length() > entry.size) part.delete()

        if (part.exists()) {
            // Seed the digest with the bytes already on disk.
            FileInputStream(part).use { input ->
                val buffer = ByteArray(256 * 1024)
                while (true) {
                    ContextHelpers.ensureActive(context)
                    val read = input.read(buffer)
                    if (read < 0) break
                    md.update(buffer, 0, read)
                }
            }
        }

        var existingLength = part.length()
        val conn = URI(entry.url).toURL().openConnection() as HttpURLConnection
        conn.apply {
            connectTimeout = 15000
            readTimeout = 60000
            useCaches = false
            if (existingLength > 0L) {
                // The request asks only for the bytes after those already on disk. For example, 30
                // bytes present gives "bytes=30-".
                setRequestProperty("Range", "bytes=${existingLength}-")
            }
        }

        // A part that already holds the whole entry has no range left to ask for, so no request
        // is made and it goes straight to verification.
        if (existingLength < entry.size) try {
            if (conn.url.protocol != "https") throw IOException("Insecure redirect")
            val code = conn.responseCode
            // A 200 means the full body is coming, so the part file and the seeded digest are
            // discarded. A 206 appends the new bytes to them.
            if (code == 200) {
                // Full response: start the file over.
                md.reset()
                part.delete()
                existingLength = 0L
            } else if (code != 206) {
                throw IOException("Image server ${conn.responseCode}")
            }
            // For example, with 500 bytes in earlier entries and 30 already in this part, progress
            // reports 530 plus the bytes copied so far.
            val base = doneBytes + existingLength

            conn.inputStream.use { input ->
                FileOutputStream(part, existingLength > 0L).use { out ->
                    val buffer = ByteArray(256 * 1024)
                    var copied = 0L
                    while (true) {
                        ContextHelpers.ensureActive(context)
                        val read = input.read(buffer)
                        if (read < 0) break
                        md.update(buffer, 0, read)
                        out.write(buffer, 0, read)
                        copied += read
                        listener.invoke(copied + base, request.totalSize())
                    }
                }
            }
        } finally {
            conn.disconnect()
        }

        // The digest is written as lowercase two-digit hex per byte, and the string comparison
        // below is exact, so entry.digest must use the same form.
        val actualDigest = md.digest().joinToString("") { "%02x".format(it) }
        // A part that fails either the size check or the digest check is deleted, so the next
        // attempt does not resume from bad bytes.
        if (part.length() != entry.size || actualDigest != entry.digest) {
            part.delete()
            throw IOException("${entry.name} failed verification")
        }

        // renameTo reports failure by returning false rather than throwing, so the result is
        // checked here.
        if (!part.renameTo(client.getFileFor(request, entry))) {
            throw IOException("Cannot store ${entry.name}")
        }
    }
}
