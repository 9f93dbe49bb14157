/*
 * Drives an ADB sideload over an AdbChannel. awaitHostResponse performs the CONNECT handshake and
 * sets maxPayload, then sideloadFile opens a sideload stream and serves each block the device asks
 * for from a BlockSource. Every exchange goes through writeMessage and readMessage, which frame
 * 24-byte little-endian headers. readBytes keeps any surplus received bytes in pendingBytes, so
 * the next message read starts where the previous one ended.
 */
package unnamed

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class AdbSideloader(var stream: AdbChannel) {
    var pendingBytes: ByteArray = ByteArray(0)
    /**
     * Set by awaitHostResponse and used by sideloadFile to size its WRITE chunks, so the handshake
     * must run first.
     */
    var maxPayload: Int = 0

    suspend fun sideloadFile(size: Long, source: BlockSource, listener: ProgressListener) {
        require(size > 0)
        writeMessage(AdbMessage(AdbMessage.OPEN, 1, 0, "sideload-host:$size:65536\u0000".toByteArray(Charsets.UTF_8)))
        val opened = readMessage()
        if (opened.command == AdbMessage.CLOSE) throw AdbException("The recovery refused the sideload")
        if (opened.command != AdbMessage.OKAY) throw AdbException("Unexpected ${AdbCommandNames.name(opened.command)}")
        val peer = opened.arg0
        var sent = 0L
        val buffer = ByteArray(65536)
        // The device drives this loop: each WRITE carries a block number as text, and OKAYs from
        // the device are skipped.
        while (true) {
            coroutineContext.ensureActive()
            val incoming = readMessage()
            when (incoming.command) {
                AdbMessage.OKAY -> continue
                AdbMessage.CLOSE -> throw AdbException("The recovery closed the transfer")
                AdbMessage.WRITE -> {}
                else -> throw AdbException("Unexpected ${AdbCommandNames.name(incoming.command)}")
            }
            writeMessage(AdbMessage(AdbMessage.OKAY, peer))
            val text = String(incoming.payload, Charsets.UTF_8)
            when {
                text.startsWith("DONEDONE") -> {
                    writeMessage(AdbMessage(AdbMessage.CLOSE, peer))
                    return
                }
                text.startsWith("FAILFAIL") -> throw AdbException("Installation failed on the phone")
            }
            // Block numbers scale by 65536, the block size sent in the OPEN request. For size
            // 100000, block 1 gives offset 65536 and count 34464, while block 2 gives offset
            // 131072 and is rejected.
            val block = text.trim().toLongOrNull() ?: throw AdbException("Unreadable block request")
            val offset = block * 65536L
            if (block < 0 || offset >= size) throw AdbException("Block $block is outside the file")
            val count = minOf(65536L, size - offset).toInt()
            source(offset, buffer, count)
            var written = 0
            while (written < count) {
                // Each WRITE stays below maxPayload. For example, maxPayload 1025 gives take 1024,
                // which the rule below cuts to 1023.
                var take = minOf(maxPayload - 1, count - written)
                // chunk sizes that are a multiple of 512 are shortened by one byte
                if (take % 512 == 0) take--
                writeMessage(AdbMessage(AdbMessage.WRITE, 1, peer, buffer.copyOfRange(written, written + take)))
                // Each chunk waits for the device's OKAY before the next one is sent.
                expectOkay()
                written += take
            }
            sent += count
            // Reports a running total of bytes served, so a block requested twice is counted
            // twice.
            listener(sent)
        }
    }

    suspend fun expectOkay() {
        val reply = readMessage()
        when (reply.command) {
            AdbMessage.OKAY -> {}
            AdbMessage.CLOSE -> throw AdbException("The recovery closed the transfer")
            else -> throw AdbException("Expected OKAY, got ${AdbCommandNames.name(reply.command)}")
        }
    }

    suspend fun awaitHostResponse(): String {
        writeMessage(AdbMessage(AdbMessage.CONNECT, 16777217, 262144, "host::\u0000".toByteArray(Charsets.UTF_8)))
        // Frames other than CONNECT or AUTH are read past until the device's CONNECT arrives.
        var frame = readMessage()
        while (true) {
            when (frame.command) {
                AdbMessage.CONNECT -> break
                AdbMessage.AUTH -> throw SideloadException("auth")
            }
            frame = readMessage()
        }
        // The device's arg1 is clamped, so 100 becomes 256 and 1000000 becomes 262144.
        maxPayload = frame.arg1.coerceIn(256, 262144)
        val banner = String(frame.payload, Charsets.UTF_8).trimEnd('\u0000')
        // A banner such as "device::x" raises SideloadException("device"), and a banner without
        // "::" is passed whole.
        if (!banner.startsWith("sideload::")) throw SideloadException(if (banner.contains("::")) banner.substringBefore("::") else banner)
        return banner
    }

    suspend fun readMessage(): AdbMessage {
        val header = ByteBuffer.wrap(readBytes(24)).order(ByteOrder.LITTLE_ENDIAN)
        val command = header.int
        val arg0 = header.int
        val arg1 = header.int
        val length = header.int
        // The payload checksum field is read and ignored; only the inverted-command check is
        // verified.
        header.int
        val check = header.int
        if (check != command.inv()) throw AdbException("Corrupted ADB header")
        if (length < 0 || length > 262144) throw AdbException("ADB payload too large")
        val payload = if (length == 0) ByteArray(0) else readBytes(length)
        return AdbMessage(command, arg0, arg1, payload)
    }

    suspend fun readBytes(length: Int): ByteArray {
        while (pendingBytes.size < length) {
            // Empty reads are dropped, and the loop keeps reading until enough bytes are buffered.
            val chunk = withContext(Dispatchers.IO) { stream.read() }
            if (chunk.isNotEmpty()) pendingBytes = pendingBytes + chunk
        }
        val out = pendingBytes.copyOfRange(0, length)
        // Leftover bytes stay buffered for the next call.
        pendingBytes = pendingBytes.copyOfRange(length, pendingBytes.size)
        return out
    }

    suspend fun writeMessage(message: AdbMessage) {
        val header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN)
        header.putInt(message.command)
        header.putInt(message.arg0)
        header.putInt(message.arg1)
        header.putInt(message.payload.size)
        var sum = 0
        // The checksum sums payload bytes as unsigned values, so a byte of -1 adds 255.
        for (b in message.payload) sum += b.toInt() and 0xFF
        header.putInt(sum)
        header.putInt(message.command.inv())
        stream.write(header.array())
        if (message.payload.isNotEmpty()) stream.write(message.payload)
    }

}
