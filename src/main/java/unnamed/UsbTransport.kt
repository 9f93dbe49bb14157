package unnamed

import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import java.io.Closeable
import java.io.IOException

/**
 * Bulk transfers on the claimed interface of a USB device, on the OUT and IN endpoints that
 * PhoneDataRepository.findFastbootInterface found. Closing releases the interface and the
 * connection.
 */
open class UsbTransport : Closeable {
    lateinit var connection: UsbDeviceConnection
    lateinit var usbInterface: UsbInterface
    lateinit var outEndpoint: UsbEndpoint
    lateinit var inEndpoint: UsbEndpoint

    /** Sends the first [length] bytes of [data], in as many transfers as the device takes. */
    fun write(data: ByteArray, length: Int) {
        var offset = 0
        while (offset < length) {
            val n = connection.bulkTransfer(outEndpoint, data, offset, length - offset, WRITE_TIMEOUT)
            if (n <= 0) throw IOException("USB write failed")
            offset += n
        }
    }

    /** One IN transfer of at most [max] bytes; a zero-length packet gives an empty array. */
    fun read(max: Int): ByteArray {
        val buffer = ByteArray(max)
        // No timeout: a device answers when it is done, and a detached one fails the transfer.
        val n = connection.bulkTransfer(inEndpoint, buffer, max, 0)
        if (n < 0) throw IOException("USB read failed")
        return buffer.copyOf(n)
    }

    override fun close() {
        connection.releaseInterface(usbInterface)
        connection.close()
    }

    companion object {
        const val WRITE_TIMEOUT = 5000
    }
}
