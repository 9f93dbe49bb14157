package unnamed

import java.io.FileInputStream
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Speaks the fastboot protocol over a USB transport: ASCII status words,
 * `INFO` and `TEXT` lines relayed to [info], and a binary `DATA` phase
 * carrying the image.
 */
class FastbootClient(
    var transport: UsbTransport,
    var info: (String) -> Unit
) {
    /** Send one command and wait out its response. */
    suspend fun sendCommand(command: String): String {
        val encoded = command.encodeToByteArray()
        // Commands over MAX_COMMAND bytes are refused before anything is written.
        require(encoded.size <= MAX_COMMAND)
        // Printable ASCII only, so the byte count equals the character count.
        require(command.all { it in ' ' until '\u007f' })

        withContext(Dispatchers.IO, WriteTask(encoded.size, transport, encoded))
        return readResponse(dataAllowed = false)
    }

    /**
     * Stream an image through the DATA phase: announce its size, check the
     * size the device accepted, then move it chunk by chunk, reporting the
     * number of bytes sent after each chunk.
     */
    suspend fun downloadImage(
        image: FileInputStream,
        size: Long,
        progress: (Long) -> Unit
    ) {
        // Zero is refused, and the size must fit the eight hex digits below.
        require(size in 1..0xFFFFFFFFL)

        // A 4096-byte image gives "download:00001000".
        val new = String.format("download:%08x", size).encodeToByteArray()
        withContext(Dispatchers.IO, WriteTask(new.size, transport, new))

        val accepted = readResponse(dataAllowed = true)
        // The DATA payload is hex. Anything that is not valid hex throws here.
        val agreed = accepted.toLong(radix = 16)
        if (agreed != size) throw FastbootException("Device accepted $agreed bytes instead of $size", 0)

        val buffer = ByteArray(CHUNK)
        var sent = 0L
        while (sent < size) {
            // Checked once per chunk, so cancelling stops the transfer mid-image.
            coroutineContext.ensureActive()
            // The last read asks only for the remainder, so 2.5 MiB goes as 1, 1 and 0.5 MiB.
            val n = image.readNBytes(buffer, 0, minOf(CHUNK.toLong(), size - sent).toInt())
            // The stream ended before the announced size.
            if (n <= 0) throw FastbootException("Image truncated", 0)
            withContext(Dispatchers.IO, WriteTask(n, transport, buffer))
            sent += n
            progress(sent)
        }

        // Final status after the data. Another DATA here is an error.
        readResponse(dataAllowed = false)
    }

    /** `getvar:<name>`, with the answer trimmed. */
    suspend fun getVariable(name: String): String =
        sendCommand("getvar:$name").trim()

    suspend fun getMaxDownloadSize(): Long {
        val value = getVariable("max-download-size")
        // "0x20000000" parses as hex and "536870912" as decimal.
        return (if (value.startsWith("0x", ignoreCase = true))
            value.drop(2).toLongOrNull(radix = 16)
        else
            value.toLongOrNull(radix = 10))
            ?: throw FastbootException("Unreadable max-download-size", 0)
    }

    /**
     * Read responses until a final one arrives. `INFO` and `TEXT` lines are
     * relayed to [info]; `OKAY` ends the exchange; `FAIL` is thrown. During
     * the data phase the only valid reply is `DATA<size>`, whose payload is
     * returned for the caller to move.
     */
    private suspend fun readResponse(dataAllowed: Boolean): String {
        while (true) {
            coroutineContext.ensureActive()
            val reply = withContext(Dispatchers.IO, TransferTask(transport, 3)) as ByteArray
            val response = String(reply, Charsets.UTF_8)
            // The status is the first four characters, and the rest is the message.
            val text = response.drop(4)
            val status = response.take(4)

            when (status) {
                "DATA" -> {
                    if (!dataAllowed) throw FastbootException("Unexpected data request", 0)
                    return text
                }
                "FAIL" -> throw FastbootException(if (text.isBlank()) "Command refused by the device" else text, 0)
                "INFO", "TEXT" -> info(text)
                "OKAY" -> {
                    if (dataAllowed) throw FastbootException("Device skipped the data phase", 0)
                    return text
                }
                else -> throw FastbootException("Unknown fastboot response", 0)
            }
        }
    }

    companion object {
        private const val CHUNK = 1024 * 1024

        private const val MAX_COMMAND = 4096
    }
}
