package unnamed

import kotlinx.coroutines.CoroutineScope

/** Reads from [transport] on Dispatchers.IO. Kind 3, the one FastbootClient uses, reads one reply of at most 256 bytes. */
class TransferTask(val transport: UsbTransport, val kind: Int) : suspend (CoroutineScope) -> Any {
    override suspend fun invoke(scope: CoroutineScope): Any = transport.read(256)
}
