/*
 * Runs flash plans against a phone simulated under Robolectric, through the USB manager and a
 * temporary image store. Each test builds a release from image files and typed steps, then runs it
 * with a coordinator whose listener records every prompt and step, grants authorization and
 * confirms. The phone's recorded commands, partitions and sideloaded bytes show what was sent.
 * Further tests cover a wrong product, an image larger than the device buffer, finding a device by
 * serial, and a refused USB permission.
 */
package unnamed

import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Looper
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlashPlanTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(UsbManager::class.java)!!
    /**
     * The simulated phone, serial "SER1" and product "stand", that the tests flash and inspect.
     */
    private val phone = StandInPhone("SER1", "stand")

    /**
     * Builds a USB repository over the simulated manager, with the app as context.
     */
    private fun usb() = PhoneDataRepository().apply {
        owner = manager
        holder = app
    }

    private val store = ClientHelper(kotlin.io.path.createTempDirectory("images").toFile())
    private val release = DownloadRequest().apply {
        product = "stand"
        version = "1"
        build = "b"
        files = ArrayList()
        steps = ArrayList()
    }

    /**
     * Registers the image in the release with its byte size, and writes it where the store looks
     * for that file.
     */
    private fun image(name: String, bytes: ByteArray) {
        val file = ImageFile().apply {
            this.name = name
            size = bytes.size.toLong()
        }
        release.files.add(file)
        store.getFileFor(release, file).apply { parentFile!!.mkdirs() }.writeBytes(bytes)
    }

    /**
     * Appends a step of the given type; the setup block fills in its fields.
     */
    private fun step(type: String, setup: FlashStep.() -> Unit = {}) = release.steps.add(FlashStep().apply {
        this.type = type
        setup()
    })

    // Runs the release's steps on the phone, confirming every prompt; gives the prompts and the steps reported.
    private fun flash(): List<String> = runBlocking {
        // The phone must be attached before the coordinator looks for a device.
        UsbPhoneShadow.attach(phone)
        val usb = usb()
        val coordinator = Coordinator(usb, store, release)
        val seen = ArrayList<String>()
        // The listener confirms on every call, so each prompt is accepted. An authorization
        // request is granted by setting the phone's flag.
        coordinator.listener = Runnable {
            coordinator.prompt?.let { seen.add("prompt $it") }
            // A step is recorded only when it differs from the last entry, since the listener can
            // fire several times per step.
            coordinator.step?.let { if (seen.lastOrNull() != "step ${it.index}") seen.add("step ${it.index}") }
            if (coordinator.unauthorized) {
                seen.add("unauthorized")
                phone.authorized = true
            }
            coordinator.confirmed()
        }
        val runner = PhoneDataRepository().apply {
            owner = release
            kind = coordinator
        }
        // Waits up to 5000 ms for the phone in fastboot mode, then runs every step on it.
        runner.executeSteps(usb.waitForFastbootDevice("SER1", 5000)!!)
        seen
    }

    @Test
    fun planRunsOnThePhoneThroughRebootsAndSideload() {
        val boot = ByteArray(3000) { it.toByte() }
        val update = ByteArray(70000) { (it * 7).toByte() }
        image("boot.img", boot)
        image("update.zip", update)
        step("getvar") { variable = "product"; values = listOf("other", "stand") }
        step("unlock")
        step("unlock")
        step("flash") { partition = "boot_a"; file = "boot.img" }
        step("erase") { partition = "userdata" }
        step("set_active") { slot = "b" }
        step("reboot_fastboot")
        step("prompt") { prompt = "reboot_to_recovery" }
        step("reboot_recovery")
        step("sideload") { file = "update.zip"; wipe = true }

        // The recovery asks for authorization once; the wait goes on until the phone allows it.
        phone.authorized = false
        val seen = flash()
        // distinct removes the repeats left by repeated listener calls. The format_data prompt
        // follows from the sideload's wipe flag.
        assertEquals(listOf("step 1", "step 2", "prompt unlock", "step 3", "step 4", "step 5", "step 6", "step 7",
            "step 8", "prompt reboot_to_recovery", "step 9", "step 10", "prompt format_data", "unauthorized"), seen.distinct())
        // The second unlock sends no second "flashing unlock". The download length 00000bb8 is
        // 3000 in hex, the boot image's size. No fastboot command follows reboot-recovery, because
        // the update goes through sideload.
        assertEquals(listOf("getvar:serialno", "getvar:serialno", "getvar:max-download-size", "getvar:product", "getvar:unlocked",
            "flashing unlock", "getvar:serialno", "getvar:unlocked", "getvar:max-download-size", "getvar:unlocked",
            "download:00000bb8", "flash:boot_a", "erase:userdata", "set_active:b", "reboot-fastboot", "getvar:serialno",
            "getvar:is-userspace", "getvar:max-download-size", "reboot-recovery"), phone.commands)
        assertArrayEquals(boot, phone.partitions["boot_a"])
        assertArrayEquals(update, phone.sideloaded)
    }

    @Test
    fun planStopsOnAWrongProductOrAnImageTooLarge() {
        image("boot.img", ByteArray(3000))
        step("getvar") { variable = "product"; values = listOf("other") }
        // The product check fails before any image is sent.
        assertEquals("product is stand, expected other", assertThrows(DeviceException::class.java) { flash() }.message)

        // 2999 bytes is one short of the 3000-byte image, so the flash step must stop before any
        // download.
        phone.vars["max-download-size"] = "2999"
        // The product check is made to pass, so the size check is reached.
        release.steps[0].values = listOf("stand")
        step("flash") { partition = "boot_a"; file = "boot.img" }
        assertEquals("boot.img exceeds the device download buffer", assertThrows(DeviceException::class.java) { flash() }.message)
        assertTrue(phone.commands.none { it.startsWith("download") })
    }

    @Test
    fun fastbootDeviceIsFoundByItsSerial() = runBlocking {
        val device = UsbPhoneShadow.attach(phone)
        val usb = usb()
        assertEquals(listOf(device.deviceName), usb.listFastbootDevices().map { it.deviceName })
        assertEquals("stand", usb.waitForFastbootDevice("SER1", 5000)!!.getVariable("product"))
        // No phone has serial "OTHER", so the wait runs out after 1200 ms and throws.
        val error = assertThrows(DeviceException::class.java) { runBlocking { usb.waitForFastbootDevice("OTHER", 1200) } }
        assertEquals("The phone did not come back in fastboot mode", error.message)
        assertTrue(usb.kind == null)
    }

    @Test
    fun usbPermissionRefusedByTheUser() = runBlocking {
        val device = phone.usbDevice()
        shadowOf(manager).addOrUpdateUsbDevice(device, false)
        val usb = usb()
        // yield lets the request start before the refusal is broadcast.
        val answer = async { usb.requestUsbPermission(device) }
        yield()
        app.sendBroadcast(Intent("com.ixvoro.os.USB_PERMISSION").putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
        // Idling the main looper delivers the broadcast, which completes the request with false.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(answer.await())
    }
}
