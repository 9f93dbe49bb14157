package unnamed

import kotlinx.coroutines.CoroutineScope

/** Writes the first [length] bytes of [data] to [transport]; FastbootClient runs it on Dispatchers.IO. */
class WriteTask(val length: Int, val transport: UsbTransport, val data: ByteArray) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = transport.write(data, length)
}
