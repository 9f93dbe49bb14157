package unnamed

import java.io.InputStream
import java.time.Instant
import kotlinx.coroutines.runBlocking

/**
 * The backup client's upload of one item: open its file, start a drive upload for its path and
 * size, send each part, complete with the parts' ETags and record the node id. A file that no
 * longer has the recorded size is rejected.
 */
fun upload(drive: JmapRepository, items: ItemDatabase, subject: String, item: BackupItem, openStream: () -> InputStream) =
    runBlocking {
        openStream().use { input ->
            val session = drive.openResource(UploadItem(item.path, item.size))
            val etags = session.partUrls.mapIndexed { index, url ->
                val length = minOf(session.partSize, item.size - session.partSize * index)
                val part = input.readNBytes(length.toInt())
                if (part.size < length) throw ItemRejectedException(item.path + " is shorter than recorded")
                drive.uploadStream(url, part.inputStream(), length) as String?
                    ?: throw ItemRejectedException("No ETag for a part of " + item.path)
            }
            if (input.read() != -1) throw ItemRejectedException(item.path + " is longer than recorded")
            items.recordUpload(subject, item, drive.sendRequest(session.id, etags, Instant.ofEpochSecond(item.modified).toString()))
        }
    }
