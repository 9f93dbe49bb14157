package unnamed

import java.security.MessageDigest
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.ImageServer

/** The install controller's flow, run as BackgroundAction launches its tasks, against the stand-in image server and phone. */
@RunWith(RobolectricTestRunner::class)
class InstallFlowTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val server = ImageServer()
    private val vm = UploadViewModel()

    @After
    fun stop() = server.close()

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

    private fun run(task: suspend (kotlinx.coroutines.CoroutineScope) -> Unit) = runBlocking { task(this) }

    @Test
    fun downloadFillsTheProgressThenAsksForTheConfirmations() {
        vm.clientHelper = ClientHelper(folder.root)
        val request = release(image("boot.img", 300_000), image("system.img", 200_000))
        run(PairTask(vm, request, null, 12))
        assertEquals(FlashPhase.CONFIRM, vm.state.value.phase)
        assertEquals(500_000L, vm.state.value.downloadedBytes)
        assertTrue(vm.clientHelper!!.areAllFilesCached(request))
    }

    @Test
    fun tooLittleSpaceEndsInTheSpaceError() {
        vm.clientHelper = ClientHelper(folder.root)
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
}
