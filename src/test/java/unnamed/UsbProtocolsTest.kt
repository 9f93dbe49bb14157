/*
 * Runs the fastboot client and the ADB sideloader against a phone on Robolectric's USB bus, and
 * runs the sideloader alone against scripted recoveries. open lists the phone through
 * UsbPhoneShadow.attach, opens it and claims its first interface, then sets endpoint 0 as out and
 * endpoint 1 as in. The phone records commands, variables, partitions and sideloaded bytes. The
 * tests can therefore check both what the client returns and what reached the device. info
 * collects the messages that the fastboot client relays.
 */
package unnamed

import android.hardware.usb.UsbManager
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UsbProtocolsTest {
    /**
     * The second argument is what getvar:product answers; JUnit builds a new instance, and so a
     * new phone, for each test.
     */
    private val phone = StandInPhone("SER1", "stand")
    private val info = ArrayList<String>()

    /** Opens the phone as the app does: listed by UsbManager, interface claimed, endpoints set. */
    private fun <T : UsbTransport> open(transport: T): T {
        val device = UsbPhoneShadow.attach(phone)
        val manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager::class.java)!!
        // The interface is taken from the device as UsbManager lists it now.
        val usbInterface = manager.deviceList[device.deviceName]!!.getInterface(0)
        transport.connection = manager.openDevice(device)
        // The claim succeeds because the shadow finds the attached phone by its device name.
        transport.connection.claimInterface(usbInterface, true)
        transport.usbInterface = usbInterface
        transport.outEndpoint = usbInterface.getEndpoint(0)
        transport.inEndpoint = usbInterface.getEndpoint(1)
        return transport
    }

    private fun fastboot() = FastbootClient(open(UsbTransport())) { info.add(it) }

    private fun sideloader(): AdbSideloader {
        // Set before open, because attach lists the device in the phone's current mode.
        phone.mode = StandInPhone.SIDELOAD
        return AdbSideloader(open(AdbChannel()))
    }

    private fun imageFile(bytes: ByteArray) = File.createTempFile("image", ".img").apply { writeBytes(bytes) }

    @Test
    fun commandAndGetvarRoundTrip() = runBlocking {
        val client = fastboot()
        assertEquals("stand", client.getVariable("product"))
        // A command whose reply carries no text returns an empty string; the phone also records
        // the slot change.
        assertEquals("", client.sendCommand("set_active:b"))
        assertEquals("b", phone.vars["current-slot"])
        assertEquals(listOf("getvar:product", "set_active:b"), phone.commands)
    }

    @Test
    fun maxDownloadSizeReadsHexAndDecimal() = runBlocking {
        val client = fastboot()
        // The default answer is read as hex, 0x8000000; a plain decimal string is accepted too,
        // and non-numeric text fails.
        assertEquals(0x8000000L, client.getMaxDownloadSize())
        phone.vars["max-download-size"] = "536870912"
        assertEquals(536870912L, client.getMaxDownloadSize())
        phone.vars["max-download-size"] = "lots"
        assertThrows(FastbootException::class.java) { runBlocking { client.getMaxDownloadSize() } }
        Unit
    }

    @Test
    fun imageGoesInChunksWithProgressAndIsFlashed() = runBlocking {
        phone.vars["unlocked"] = "yes"
        val client = fastboot()
        // 2621440 bytes is two full 1048576-byte chunks plus 524288 bytes, so progress reports the
        // running totals 1048576, 2097152 and 2621440.
        val image = Random(1).nextBytes(2621440)
        val progress = ArrayList<Long>()
        FileInputStream(imageFile(image)).use { client.downloadImage(it, image.size.toLong()) { sent -> progress.add(sent) } }
        assertEquals(listOf(1048576L, 2097152L, 2621440L), progress)
        client.sendCommand("flash:boot_a")
        assertArrayEquals(image, phone.partitions["boot_a"])
        // The flash relays one info line from the phone.
        assertEquals(listOf("Writing 'boot_a'"), info)
    }

    @Test
    fun downloadRefusals() = runBlocking {
        val client = fastboot()
        val tooLarge = assertThrows(FastbootException::class.java) {
            // 0x8000001 is one byte over the 0x8000000 maximum, and the phone's refusal text
            // becomes the message.
            runBlocking { FileInputStream(imageFile(ByteArray(8))).use { client.downloadImage(it, 0x8000001L) {} } }
        }
        assertEquals("data too large", tooLarge.message)
        val truncated = assertThrows(FastbootException::class.java) {
            // The stream holds 10 of the 20 declared bytes.
            runBlocking { FileInputStream(imageFile(ByteArray(10))).use { client.downloadImage(it, 20L) {} } }
        }
        assertEquals("Image truncated", truncated.message)
    }

    @Test
    fun failIsThrownAsDeviceErrorAndInfoIsRelayed() = runBlocking {
        val client = fastboot()
        // A FAIL reply becomes a DeviceException that carries the phone's text; erasing is refused
        // while the phone is locked.
        val locked = assertThrows(DeviceException::class.java) { runBlocking { client.sendCommand("erase:userdata") } }
        assertEquals("erase is not allowed in locked state", locked.message)
        // Unlocking erases userdata, which the phone reports as an info line.
        client.sendCommand("flashing unlock")
        assertEquals(listOf("Erasing userdata"), info)
        assertEquals("yes", client.getVariable("unlocked"))
        // A download sent through sendCommand gets a data request that sendCommand does not serve.
        val data = assertThrows(FastbootException::class.java) { runBlocking { client.sendCommand("download:00000010") } }
        assertEquals("Unexpected data request", data.message)
        // A command containing a non-ASCII character is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { client.sendCommand("getvar:é") } }
        Unit
    }

    @Test
    fun sideloadServesAskedBlocksUntilDone() = runBlocking {
        val sideloader = sideloader()
        // The first host response is the sideload service string.
        assertEquals("sideload::", sideloader.awaitHostResponse())
        val file = Random(2).nextBytes(100000)
        val asked = ArrayList<Long>()
        val progress = ArrayList<Long>()
        val source = BlockSource { offset, buffer, count ->
            asked.add(offset)
            file.copyInto(buffer, 0, offset.toInt(), offset.toInt() + count)
        }
        sideloader.sideloadFile(file.size.toLong(), source, object : ProgressListener(0) {
            override fun invoke(value: Any?) = Unit.also { progress.add(value as Long) }
        })
        // For a 100000-byte file the phone asks for the block at 65536 first and then the one at
        // 0, so blocks are served in the order asked. Progress adds each block's size: 34464 for
        // the last block, then 65536 more for a total of 100000.
        assertEquals(listOf(65536L, 0L), asked)
        assertEquals(listOf(34464L, 100000L), progress)
        assertArrayEquals(file, phone.sideloaded)
    }

    @Test
    fun authIsRefusedAsSideloadError() = runBlocking {
        phone.authorized = false
        val error = assertThrows(SideloadException::class.java) { runBlocking { sideloader().awaitHostResponse() } }
        assertEquals("auth", error.message)
    }

    /** A recovery that answers with the given frames, whatever the host sends. */
    private fun scripted(vararg frames: ByteArray) = AdbSideloader(object : AdbChannel() {
        // Each read pops the next frame, so a read beyond the script throws
        // NoSuchElementException.
        val replies = ArrayDeque(frames.toList())
        override fun read() = replies.removeFirst()
        override fun write(data: ByteArray) {}
    }).apply { maxPayload = 4096 }

    /**
     * A 24-byte little-endian ADB header: command, arguments 7 and 1, zero length and checksum,
     * and a magic that defaults to the command's bitwise inverse; passing magic 0 breaks the
     * header.
     */
    private fun frame(command: Int, magic: Int = command.inv()) =
        ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putInt(command).putInt(7).putInt(1).putInt(0).putInt(0).putInt(magic).array()

    @Test
    fun closeWrongFramesAndBadHeadersEndInAdbError() {
        // A CLOSE in answer to the open is a refusal, a CLOSE after OKAY ends the transfer, a
        // CONNECT is unexpected, and a wrong magic is a corrupted header.
        val cases = mapOf(
            "The recovery refused the sideload" to scripted(frame(AdbMessage.CLOSE)),
            "The recovery closed the transfer" to scripted(frame(AdbMessage.OKAY), frame(AdbMessage.CLOSE)),
            "Unexpected CNXN" to scripted(frame(AdbMessage.CONNECT)),
            "Corrupted ADB header" to scripted(frame(AdbMessage.OKAY, magic = 0)),
        )
        for ((message, sideloader) in cases) {
            val error = assertThrows(AdbException::class.java) {
                runBlocking { sideloader.sideloadFile(10, { _, _, _ -> }, ProgressListener(0)) }
            }
            assertEquals(message, error.message)
        }
    }
}
