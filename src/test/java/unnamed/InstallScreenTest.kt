/*
 * Renders the install section through ComposeHost or a full Screen and reads it back as text
 * lines. Each test checks what a FlashState shows and what its buttons do. show() sets vm.state,
 * recomposes at once and returns lines(). lines() flattens the view tree depth first, writing
 * checkboxes with [x] or [ ] prefixes and buttons in brackets. content rebuilds InstallStepContent
 * from the current state on every composition, so a test only has to change vm.state; it is a var
 * so a test can mount another tree instead. Strings come from app resources through text(), so the
 * assertions follow the resource formats.
 */
package unnamed

import android.os.Build
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import com.ixvoro.os.R
import com.ixvoro.os.app.MainActivity
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import standin.ImageServer

/** The install section: the device check, the instructions, and InstallStepContent's phases and buttons in the stand-in host. */
@RunWith(RobolectricTestRunner::class)
class InstallScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val vm = UploadViewModel()
    /**
     * These two values back the erase and backup checkboxes and, being fields, keep their state
     * across recompositions.
     */
    private val erase = MutableValue(false)
    private val backup = MutableValue(false)
    private val release = DownloadRequest().apply {
        product = "fp5"; name = "FP5"; version = "2.0"; build = "NV.2.0.1"; date = "2026-11-02"
        devices = listOf("FP5")
        // The sizes are 3 MiB and 1 MiB, so the release totals 4 MiB: the READY size line shows 4,
        // and 2 MiB downloaded shows 50 %.
        files = listOf(ImageFile().apply { name = "boot.img"; size = 3L shl 20 }, ImageFile().apply { name = "update.zip"; size = 1L shl 20 })
    }
    private var content: (Any?) -> Unit = { composer ->
        InstallStepContent().apply {
            state = vm.state.value
            actions = vm
            limitsAccepted = true
            eraseChecked = erase
            backupChecked = backup
        }.invoke(LayoutScope.INSTANCE, composer, 1)
    }
    private val host = ComposeHost(app) { composer, _ -> content(composer); kotlin.Unit }

    /**
     * Leaves come depth first in child order, so indexes into lines() follow the order of views in
     * the tree.
     */
    private fun leaves(view: View = host.view): List<View> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { leaves(view.getChildAt(it)) } else listOf(view)

    private fun show(state: FlashState): List<String> {
        vm.state.value = state
        host.compose()
        return lines()
    }

    private fun lines() = leaves().map {
        // Every leaf is cast to TextView, so a shown view of any other kind makes lines() throw.
        val text = (it as TextView).text
        when (it) { is CheckBox -> (if (it.isChecked) "[x] " else "[ ] ") + text; is Button -> "[$text]"; else -> "$text" }
    }

    /**
     * single throws if no button, or more than one, carries the label.
     */
    private fun button(label: String) = leaves().single { it is Button && it.text == label } as Button

    private fun text(id: Int, vararg args: Any) = app.getString(id, *args)

    @After
    fun stop() = host.dispose()

    @Test
    fun deviceCheckFindsThisPhoneInTheDeviceManifest() = ImageServer().use { server ->
        server.files["/devices.json"] = """{"devices":[{"manufacturer":"Fairphone","models":["FP4","FP5"],"product":"fp5"}]}""".toByteArray()
        // Runs MultiTaskLambda to completion on the test thread by handing it the runBlocking
        // continuation.
        fun check() = runBlocking { suspendCoroutineUninterceptedOrReturn<Any?> { MultiTaskLambda(vm, null, 6).invoke(this, it) } }
        ShadowBuild.setManufacturer("Fairphone")
        // A padded lower-case model is still expected to find the entry, so the check must not
        // need an exact model match.
        ShadowBuild.setModel(" fp5 ")
        check()
        assertEquals("fp5", vm.state.value.device!!.product)
        assertFalse(vm.state.value.loading)
        ShadowBuild.setModel("Pixel 8")
        check()
        // An unknown model clears the device but keeps the fetched manifest with its one entry.
        assertNull(vm.state.value.device)
        assertEquals(1, vm.state.value.manifest!!.devices.size)
    }

    @Test
    fun instructionsAskForAFinishedBackupFirst() {
        // One included item is still pending, so the backup check starts unticked.
        val item = BackupItem("1", "content://media/1", "DCIM/1.jpg", 10, 0).apply { included = true; status = "pending" }
        val account = MutableValue(AccountState("u1", true, true, listOf(item)))
        val images = ImageManifest().apply { releases = listOf(release) }
        val navigator = Transformer(Robolectric.buildActivity(MainActivity::class.java).get())
        content = { composer ->
            ScreenLambda(1).apply { first = MutableValue(FlashState(release = release, images = images)); second = account; third = images; fourth = navigator }
                .invoke(LayoutScope.INSTANCE, composer, 0)
        }
        host.compose()
        // While the item is pending, the backup check is unticked and the backup-first note is
        // shown together with the computer instructions.
        assertTrue(lines().containsAll(listOf("[ ] " + text(R.string.check_backup), "[x] " + text(R.string.check_passphrase), text(R.string.install_backup_first),
            text(R.string.install_computer, "https://downloads.example/install?product=fp5"))))
        item.status = "complete"
        // Publishing a new AccountState after the status change lets idle() redraw with the backup
        // check ticked and the note gone.
        account.value = AccountState("u1", true, true, listOf(item))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(lines().contains("[x] " + text(R.string.check_backup)))
        assertFalse(lines().contains(text(R.string.install_backup_first)))
    }

    private fun waitFor(phase: FlashPhase) {
        // Polls every 20 ms for up to 10 s, then asserts, so a timeout reports the phase last
        // seen.
        val end = System.currentTimeMillis() + 10_000
        while (vm.state.value.phase != phase && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(phase, vm.state.value.phase)
    }

    @Test
    fun everyPhaseShowsItsTextsAndButtons() {
        val body = text(R.string.helper_body)
        // Step index 1 of a four-step release shows as step 2 of 4, and done 30 of total 120 as 25
        // %. This also sets release.steps to four empty steps for the rest of the test.
        val step = StepProgress(PhoneDataRepository().apply { owner = release.apply { steps = List(4) { FlashStep() } } }, 1,
            FlashStep().apply { type = "flash"; partition = "boot_a" }).apply { done = 30; total = 120 }
        val idle = FlashState(release = release)
        assertEquals(listOf(body, "[${text(R.string.helper_connect)}]"), show(idle))
        assertEquals(listOf(body, text(R.string.install_release, "FP5", "2.0", "NV.2.0.1", "2026-11-02"), text(R.string.release_devices, "FP5"),
            text(R.string.helper_size, 4L), "[${text(R.string.helper_download)}]"), show(idle.copy(phase = FlashPhase.READY)))
        assertEquals(listOf(body, text(R.string.helper_downloading, 50)), show(idle.copy(phase = FlashPhase.DOWNLOADING, downloadedBytes = 2L shl 20)))
        assertEquals(listOf(body, text(R.string.helper_warning), "[ ] " + text(R.string.helper_confirm_erase), "[ ] " + text(R.string.helper_confirm_backup),
            "[${text(R.string.helper_install)}]"), show(idle.copy(phase = FlashPhase.CONFIRM)))
        assertEquals(listOf(body, text(R.string.helper_step, 2, 4, "flash boot_a") + " · 25 %"), show(idle.copy(phase = FlashPhase.FLASHING, step = step)))
        assertEquals(listOf(body, text(R.string.helper_confirm_unlock_critical), "[${text(R.string.helper_confirmed)}]"),
            show(idle.copy(phase = FlashPhase.CONFIRM_ON_PHONE, prompt = "unlock_critical")))
        assertEquals(listOf(body, text(R.string.helper_reconnecting)), show(idle.copy(phase = FlashPhase.RECONNECTING)))
        assertEquals(listOf(body, text(R.string.helper_step, 2, 4, text(R.string.helper_on_phone)), text(R.string.prompt_format_data),
            "[${text(R.string.helper_prompt_done)}]"), show(idle.copy(phase = FlashPhase.PROMPT, prompt = "format_data", step = step)))
        assertEquals(listOf(body, text(R.string.prompt_apply_from_adb), text(R.string.helper_sideload_mode)),
            show(idle.copy(phase = FlashPhase.SIDELOAD_WAIT, sideloadMode = true)))
        assertEquals(listOf(body, text(R.string.helper_sideload, "update.zip", 25), text(R.string.helper_sideload_unsigned)),
            show(idle.copy(phase = FlashPhase.SIDELOADING, step = step, unsignedPackage = true)))
        assertEquals(listOf(body, text(R.string.helper_done), "[${text(R.string.helper_again)}]"), show(idle.copy(phase = FlashPhase.DONE)))
        // Each known code shows its own message with the detail; the unknown code below falls back
        // to the generic failure text followed by the raw code.
        for ((code, message) in listOf("no_device" to R.string.helper_no_device, "space" to R.string.helper_space, "unsupported" to R.string.helper_unsupported)) {
            assertEquals(listOf(body, text(message, "x"), "[${text(R.string.retry)}]"), show(idle.copy(phase = FlashPhase.ERROR, errorCode = code, errorDetail = "x")))
        }
        assertEquals(listOf(body, text(R.string.helper_failed, "x"), "odd", "[${text(R.string.retry)}]"),
            show(idle.copy(phase = FlashPhase.ERROR, errorCode = "odd", errorDetail = "x")))
    }

    @Test
    fun installWaitsForBothConfirmationsAndTheButtonsActOnTheController() {
        show(FlashState(release = release, phase = FlashPhase.CONFIRM))
        assertFalse(button(text(R.string.helper_install)).isEnabled)
        (leaves()[2] as CheckBox).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(button(text(R.string.helper_install)).isEnabled)
        (leaves()[3] as CheckBox).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(button(text(R.string.helper_install)).isEnabled)

        // Borrows the USB access of a fully created view model so connect can run; with no phone
        // attached it should end in no_device.
        vm.usb = UploadViewModel.create(app).usb
        show(FlashState(release = release, images = ImageManifest()))
        button(text(R.string.helper_connect)).performClick()
        waitFor(FlashPhase.ERROR)
        assertEquals("no_device", vm.state.value.errorCode)
        // show() redraws from the error state so the retry button exists before it is clicked.
        show(vm.state.value)
        button(text(R.string.retry)).performClick()
        // Retry is expected to reset the phase at once, without any waiting.
        assertEquals(FlashPhase.IDLE, vm.state.value.phase)
    }

    @Test
    fun eachFlowAsksBothConfirmationsAfresh() {
        val screen = Screen.start()
        val install = screen.activity.install
        // Waits for the start-up check to reach ERROR, so it cannot replace the state set below
        // afterwards.
        screen.await({ install.state.value.phase == FlashPhase.ERROR }, "the check's end")
        install.state.value = FlashState(release = release, phase = FlashPhase.CONFIRM)
        screen.settle()
        screen.tap(text(R.string.helper_confirm_erase))
        screen.tap(text(R.string.helper_confirm_backup))
        assertTrue(screen.lines().contains("[${text(R.string.helper_install)}]"))
        // Again keeps this phone's release, so the section stays and the next flow reaches its confirm step.
        install.state.value = FlashState(device = DeviceEntry(null, listOf(), "fp5"), release = release, phase = FlashPhase.DONE,
            images = ImageManifest().apply { releases = listOf(release) })
        screen.settle()
        screen.tap(text(R.string.helper_again))
        install.update { it.copy(phase = FlashPhase.CONFIRM) }
        screen.settle()
        // Both boxes start unticked again and the install button is listed as off, so the earlier
        // ticks did not carry into the new flow.
        assertTrue(screen.lines().containsAll(listOf("[ ] " + text(R.string.helper_confirm_erase), "[ ] " + text(R.string.helper_confirm_backup),
            "[${text(R.string.helper_install)}] (off)")))
    }

    @Test
    fun aFailedDeviceCheckShowsItsOwnErrorAndRetryRunsTheChecksAgain() = ImageServer().use { server ->
        server.files["/images/manifest.json"] = """{"format":"1","releases":[]}""".toByteArray()
        // A signature the check should reject as malformed; no devices.json is served yet.
        server.files["/images/manifest.json.sig"] = "AAAA".toByteArray()
        val screen = Screen.start()
        // The missing device list fails first, and its 404 is shown instead of the signature
        // error.
        screen.await("Image server 404")
        assertFalse(screen.shows("Malformed signature"))
        // A device list naming this build's manufacturer and model lets the retried check find the
        // device.
        server.files["/devices.json"] = """{"devices":[{"manufacturer":"${Build.MANUFACTURER}","models":["${Build.MODEL}"],"product":"fp5"}]}""".toByteArray()
        screen.tap(text(R.string.retry))
        // Retry runs both checks again, so now the signature error shows and the device is known.
        screen.await("Malformed signature")
        assertEquals("fp5", screen.activity.install.state.value.device!!.product)
    }
}
