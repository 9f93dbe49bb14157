/*
 * Drives an UploadViewModel through its task objects against a local ImageServer and a
 * StandInPhone attached through UsbPhoneShadow. Each test asserts the phase, error code and detail
 * that a task leaves in vm.state. run() executes a task on a runBlocking scope, so each call
 * returns only once the task is done. verified() writes a manifest straight into the state, which
 * lets the connect and flash tests skip the signature check that the unsigned-manifest test
 * exercises.
 */
package unnamed

import java.security.MessageDigest
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.ImageServer

/** The install controller's flow, run as BackgroundAction launches its tasks, against the stand-in image server and phone. */
@RunWith(RobolectricTestRunner::class)
class InstallFlowTest {
    private val server = ImageServer()
    private val app = RuntimeEnvironment.getApplication()
    private val phone = StandInPhone("SER1", "fp5")
    private val vm = UploadViewModel.create(app)

    @After
    fun stop() = server.close()

    /**
     * The body is seeded from its size, and its digest is the lowercase hex SHA-256 of exactly the
     * served bytes, so a download of it verifies.
     */
    private fun image(name: String, size: Int) = ImageFile().apply {
        val body = Random(size).nextBytes(size)
        server.files["/images/$name"] = body
        this.name = name
        this.size = size.toLong()
        digest = MessageDigest.getInstance("SHA-256").digest(body).joinToString("") { "%02x".format(it) }
        url = server.url("/images/$name")
    }

    private fun release(vararg files: ImageFile) = DownloadRequest().apply {
        product = "fp5"; name = "FP5"; version = "2.0"; build = "NV.2.0.1"; date = "2026-11-02"
        this.files = files.toList()
    }

    /** Stands for a signed manifest that was checked: no key signs one here, so tests hand it over. */
    private fun verified(vararg releases: DownloadRequest) = vm.update {
        it.copy(images = ImageManifest().apply { format = "novarion-os-images/v2"; this.releases = releases.toList() })
    }

    private fun run(task: suspend (kotlinx.coroutines.CoroutineScope) -> Unit) = runBlocking { task(this) }

    @Test
    fun downloadFillsTheProgressThenAsksForTheConfirmations() {
        val request = release(image("boot.img", 300_000), image("system.img", 200_000))
        // 300,000 + 200,000 bytes are downloaded, so downloadedBytes ends at 500,000 before the
        // phase moves to CONFIRM.
        run(PairTask(vm, request, null, 12))
        assertEquals(FlashPhase.CONFIRM, vm.state.value.phase)
        assertEquals(500_000L, vm.state.value.downloadedBytes)
        assertTrue(vm.clientHelper!!.areAllFilesCached(request))
    }

    @Test
    fun tooLittleSpaceEndsInTheSpaceError() {
        // 1 shl 50 is 1,125,899,906,842,624 bytes, so the task should stop with the space code
        // before the server sees any request.
        val huge = image("super.img", 10).apply { size = 1L shl 50 }
        run(PairTask(vm, release(huge), null, 12))
        assertEquals(FlashPhase.ERROR, vm.state.value.phase)
        assertEquals("space", vm.state.value.errorCode)
        assertEquals(listOf<String>(), server.requests)
    }

    @Test
    fun deviceManifestListsThePhonesWithTheirProducts() {
        server.files["/devices.json"] = """{"devices":[{"manufacturer":"Fairphone","models":["FP5"],"product":"fp5"}]}""".toByteArray()
        val manifest = runBlocking { vm.manifestSource.fetch() }
        val entry = manifest.devices.single()
        assertEquals(listOf("Fairphone", "fp5", "FP5"), listOf(entry.manufacturer, entry.product, entry.models.single()))
    }

    @Test
    fun connectFindsTheStandInPhoneAndItsRelease() {
        UsbPhoneShadow.attach(phone)
        // Of the two releases only the second shares the phone's product, and the test expects
        // that one to be chosen.
        verified(release().apply { product = "other" }, release())
        run(UploadViewModelTask(vm, null, 0))
        assertEquals(FlashPhase.READY, vm.state.value.phase)
        assertEquals("fp5", vm.state.value.release!!.product)
        // The fastboot client left in the view model talks to the attached phone, which answers
        // serialno with the serial it was built with.
        assertEquals("SER1", runBlocking { vm.fastbootClient!!.getVariable("serialno") })
    }

    @Test
    fun connectWithoutAPhoneOrWithAnotherModelEndsInItsError() {
        verified(release().apply { product = "other" })
        run(UploadViewModelTask(vm, null, 0))
        // Without an attached phone the code is no_device; with a phone whose product no release
        // lists, it becomes unsupported with the phone's product as detail.
        assertEquals(listOf(FlashPhase.ERROR, "no_device"), listOf(vm.state.value.phase, vm.state.value.errorCode))
        UsbPhoneShadow.attach(phone)
        run(UploadViewModelTask(vm, null, 0))
        assertEquals(listOf(FlashPhase.ERROR, "unsupported", "fp5"), listOf(vm.state.value.phase, vm.state.value.errorCode, vm.state.value.errorDetail))
    }

    @Test
    fun aManifestNotSignedByTheKeyIsRefusedAndRetryResets() {
        UsbPhoneShadow.attach(phone)
        val manifest = """{"format":"novarion-os-images/v2","issuedAt":"2026-11-02","releases":[]}""".toByteArray()
        // Signs with a freshly generated Ed25519 key, so the signature is well formed but not made
        // by the key the manifest is checked against.
        val forger = java.security.Signature.getInstance("Ed25519")
        forger.initSign(java.security.KeyPairGenerator.getInstance("Ed25519").generateKeyPair().private)
        forger.update(manifest)
        server.files["/images/manifest.json"] = manifest
        server.files["/images/manifest.json.sig"] = java.util.Base64.getEncoder().encode(forger.sign())
        run(UploadViewModelTask(vm, null, 0))
        assertEquals(FlashPhase.ERROR, vm.state.value.phase)
        assertEquals("Invalid manifest signature", vm.state.value.errorDetail)
        // refresh clears the error and the loaded images and puts the phase back to IDLE.
        vm.refresh()
        assertEquals(listOf(FlashPhase.IDLE, null, null), listOf(vm.state.value.phase, vm.state.value.errorCode, vm.state.value.images))
    }

    @Test
    fun flashRunsThePlanWithTheConfirmationsAskedOnTheScreen() = runBlocking {
        UsbPhoneShadow.attach(phone)
        val request = release(image("boot.img", 3000)).apply {
            steps = listOf(
                FlashStep().apply { type = "getvar"; variable = "product"; values = listOf("fp5") },
                FlashStep().apply { type = "unlock" },
                FlashStep().apply { type = "flash"; partition = "boot_a"; file = "boot.img" },
                FlashStep().apply { type = "prompt"; prompt = "reboot_system" },
            )
        }
        verified(request)
        run(UploadViewModelTask(vm, null, 0))
        run(PairTask(vm, request, null, 12))
        val asked = ArrayList<String>()
        // Confirmed and Done complete updateJob, as BackgroundAction kinds 11 and 12 do.
        val user = launch(Dispatchers.Default) {
            // Answers each prompt once: a prompt is counted only while updateJob is still pending,
            // so a state emitted again after completion is not recorded twice.
            vm.state.collect { if (it.prompt != null && vm.updateJob?.isCompleted == false) { asked += "${it.phase} ${it.prompt}"; vm.updateJob!!.complete(Unit) } }
        }
        // Runs the plan on the test's own scope while the collector above confirms each prompt
        // from a Default thread.
        TripleTask(vm, request, vm.fastbootClient!!, null, 7).invoke(this)
        user.cancel()
        assertEquals(FlashPhase.DONE, vm.state.value.phase)
        // Only the unlock and prompt steps wait for the user; the getvar and flash steps run
        // without a confirmation.
        assertEquals(listOf("CONFIRM_ON_PHONE unlock", "PROMPT reboot_system"), asked)
        // The flash step writes all 3000 bytes of boot.img to boot_a on the phone.
        assertEquals(3000, phone.partitions["boot_a"]!!.size)
    }
}
