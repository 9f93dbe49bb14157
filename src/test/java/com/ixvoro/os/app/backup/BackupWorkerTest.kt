/*
 * Runs the backup worker through WorkScheduler under Robolectric, against CloudServers.drive, and
 * checks what it stores there and records in the item database. Each test starts signed in, with
 * backup enabled and the passphrase "correct horse"; helpers seed pending media items or a
 * MediaStore photo and read back this account's stored files and started uploads. The cases cover
 * a full run, a left-out category, skipping unchanged snapshots, unusable passphrases, per-item
 * failures capped at three attempts, server errors, turning backup off mid-run and the
 * eight-minute limit. archiveItems decrypts a category archive so its items can be counted.
 */
package com.ixvoro.os.app.backup

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore
import androidx.work.ListenableWorker.Result
import androidx.work.impl.WorkDatabase
import com.ixvoro.os.app.OsApplication
import java.io.File
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import standin.CloudServers
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import unnamed.AndroidKeyStoreDevice
import unnamed.ArchiveCipher
import unnamed.ArchiveManifest
import unnamed.BackupItem
import unnamed.DataCategory
import unnamed.DatabaseTransactionCoroutine
import unnamed.FlowCollector2
import unnamed.PhoneProviders
import unnamed.SignedArchiveLoader
import unnamed.WorkScheduler

/** The backup run as WorkScheduler runs it, against the drive stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackupWorkerTest {
    private val app = RuntimeEnvironment.getApplication() as OsApplication
    /**
     * JUnit builds a new instance per test, so each test gets its own random account and thus its
     * own drive space and database rows.
     */
    private val account = UUID.randomUUID().toString()
    private val drive = CloudServers.drive
    /**
     * A getter, so each use reads the store's current value instead of one captured when the test
     * object was built.
     */
    private val store get() = app.backupStateStore.value
    /**
     * Each pending item takes this value and then lowers it, so items made later get smaller
     * modification times: 100, then 99, then 98.
     */
    private var modified = 100L
    /**
     * Run whenever a hooked item's stream is opened; tests set it to change backup state or the
     * clock in the middle of a run.
     */
    private var onOpen: () -> Unit = {}

    @Before
    fun signInAndEnable() {
        AndroidKeyStoreDevice.install()
        Robolectric.setupContentProvider(PhoneProviders::class.java, "media")
        shadowOf(AccountManager.get(app)).addAccount(Account(account, "ixvoro-drive"))
        // nodeSubject names the same account the AccountManager shadow was just given.
        store.prefs.edit().putBoolean("enabled", true).putString("nodeSubject", account).commit()
        store.setPassphrase("correct horse")
    }

    @After
    fun restore() {
        // Puts back the 5 MiB part size (5 shl 20 = 5,242,880 bytes) that
        // serverErrorAbortsTheRunIntoARetry sets to 0.
        drive.partSize = 5L shl 20
    }

    private fun run(): Result = runBlocking {
        // Awaits the worker's Result, so each test can check whether the run ended in Success or
        // Retry.
        WorkScheduler.getInstance(app).enqueueUniqueWork("os-backup-now", BackupWorker::class.java).await()
    }

    /** A pending media file with [data] (none: missing), recorded with [size]; opening a [hooked] one runs onOpen first. */
    private fun pending(name: String, data: ByteArray?, size: Long = data?.size?.toLong() ?: 1, hooked: Boolean = false): BackupItem {
        val file = File(app.cacheDir, name)
        // With null data no file is written, so the item's URI points at nothing: the missing-file
        // case.
        if (data != null) file.writeBytes(data)
        val uri = if (hooked) "content://backup-test" + file.path else Uri.fromFile(file).toString()
        // A hooked item's content URI is served by the shadow resolver, which calls onOpen before
        // handing back the file's stream.
        if (hooked) shadowOf(app.contentResolver).registerInputStreamSupplier(Uri.parse(uri)) { onOpen(); file.inputStream() }
        // The recorded size may differ from the real length, as with 5 recorded for the 3 bytes of
        // cut.jpg.
        return BackupItem(name, uri, name, size, modified--).also { app.database().putItem(account, DataCategory.MEDIA, it) }
    }

    private fun record(item: BackupItem) = app.database().findItem(account, item)

    /**
     * Only this account's files, keyed by name; archives show up under their whole path, such as
     * Données/media.eosa.
     */
    private fun storedFiles() = drive.nodes.values.filter { it.space == drive.spaceOf(account) && !it.folder }.associate { it.name to it.data }

    private fun uploadsStarted() = drive.uploads.values.count { it.space == drive.spaceOf(account) }

    /** A photo on the phone, readable with the media permission. */
    private fun photoOnThePhone() {
        // The photo needs READ_MEDIA_IMAGES granted and a MediaStore row whose _data points at the
        // file; _size 10 matches the 10 bytes of "jpeg bytes".
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES")
        val photo = File(app.cacheDir, "IMG_1.jpg").apply { writeBytes("jpeg bytes".toByteArray()) }
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put("_display_name", "IMG_1.jpg"); put("_size", 10L); put("date_modified", 5L); put("generation_modified", 1L)
            put("volume_name", "v"); put("datetaken", 0L); put("is_pending", 0); put("is_trashed", 0); put("_data", photo.path)
        })
    }

    @Test
    fun runArchivesEachCategoryThenUploadsThePendingFiles() {
        photoOnThePhone()
        // Only with include.media set is the photo uploaded; the next test leaves it out and gets
        // an empty media archive.
        store.prefs.edit().putBoolean("include.media", true).commit()
        assertTrue(run() is Result.Success)
        val stored = storedFiles()
        // Exactly one archive per DataCategory entry plus the photo, and no other file.
        assertEquals(DataCategory.entries.map { "Données/${it.key}.eosa" }.toSet() + "IMG_1.jpg", stored.keys)
        assertEquals("jpeg bytes", String(stored.getValue("IMG_1.jpg")))
        assertEquals(1, archiveItems(stored.getValue("Données/media.eosa"), "correct horse").size)
        assertEquals(0, app.database().categoryStats(DataCategory.MEDIA, account).remaining)
        DataCategory.entries.forEach { assertEquals("complete", store.getState(it)) }
        // The archives staged for upload are all removed once the run ends.
        assertTrue(File(app.noBackupFilesDir, "archives").list()!!.isEmpty())
        // Kind 2 makes the loader return the manifest, whose format is the one
        // Snapshot.withTimestamp writes.
        val loader = SignedArchiveLoader(stored.getValue("Données/media.eosa"), "correct horse".toCharArray(), null, 2.toByte())
        val manifest = runBlocking(EmptyCoroutineContext, loader as suspend CoroutineScope.() -> Any?) as ArchiveManifest
        assertEquals("novarion-phone-archive/v1", manifest.format)
    }

    @Test
    fun aLeftOutCategoryIsArchivedEmptyAndItsFilesAreNotUploaded() {
        photoOnThePhone()
        assertTrue(run() is Result.Success)
        val stored = storedFiles()
        assertFalse("IMG_1.jpg" in stored)
        assertTrue(archiveItems(stored.getValue("Données/media.eosa"), "correct horse").isEmpty())
    }

    @Test
    fun unchangedSnapshotsAreFoundAndSkipped() {
        run()
        val started = uploadsStarted()
        // The second run finds the same snapshot bytes already stored, so it starts no new upload.
        assertTrue(run() is Result.Success)
        assertEquals(started, uploadsStarted())
    }

    @Test
    fun missingOrWrongPassphraseEndsInRetryWithStalledCategoriesShownAsNetwork() {
        store.prefs.edit().remove("passphrase").commit()
        assertTrue(run() is Result.Retry)
        assertEquals("network", store.getState(DataCategory.MEDIA))
        // A passphrase the store cannot use fails the same way as a missing one: Retry, network
        // state and nothing stored.
        store.prefs.edit().putString("passphrase", "c2HmgLViEDDqo3F2oHTtJR==").commit()
        assertTrue(run() is Result.Retry)
        assertEquals("network", store.getState(DataCategory.MEDIA))
        assertTrue(storedFiles().isEmpty())
    }

    @Test
    fun missingRejectedAndRefusedItemsCountAttemptsUpToThreeWhileTheBatchGoesOn() {
        val missing = pending("gone.jpg", null)
        // A file shorter than its recorded size, 3 bytes of 5, and below it a size of -1.
        val shorter = pending("cut.jpg", "abc".toByteArray(), size = 5)
        val refused = pending("bad.jpg", "abc".toByteArray(), size = -1)
        val good = pending("ok.jpg", "fine".toByteArray())
        assertTrue(run() is Result.Success)
        // All three failures reach three attempts within one run while ok.jpg still uploads,
        // leaving the category partial.
        listOf(missing, shorter, refused).forEach { assertEquals(3, record(it).attempts) }
        assertNotNull(record(good).nodeId)
        assertEquals("partial", store.getState(DataCategory.MEDIA))
        val started = uploadsStarted()
        // Items that have used their three attempts are not tried again, so no upload starts.
        run()
        assertEquals(started, uploadsStarted())
    }

    @Test
    fun serverErrorAbortsTheRunIntoARetry() {
        run()
        val item = pending("IMG_2.jpg", "jpeg".toByteArray())
        drive.partSize = 0 // the drive fails inside and answers 500
        assertTrue(run() is Result.Retry)
        // The failure ends the whole run and is not counted against the item.
        assertEquals(0, record(item).attempts)
        assertEquals("network", store.getState(DataCategory.MEDIA))
    }

    @Test
    fun turningBackupOffMidRunCancelsIt() {
        val first = pending("a.jpg", "a".toByteArray(), hooked = true)
        val second = pending("b.jpg", "b".toByteArray(), hooked = true)
        // Opening the first file turns backup off: that upload still finishes, the second never
        // starts and gets no attempt.
        onOpen = { store.prefs.edit().putBoolean("enabled", false).commit() }
        assertTrue(runCatching { run() }.exceptionOrNull() is CancellationException)
        assertNotNull(record(first).nodeId)
        assertNull(record(second).nodeId)
        assertEquals(0, record(second).attempts)
    }

    @Test
    fun runPastEightMinutesEndsInRetry() {
        pending("a.jpg", "a".toByteArray(), hooked = true)
        val late = pending("b.jpg", "b".toByteArray(), hooked = true)
        // Each open moves the clock 9 minutes, so by the second file the run is past eight minutes
        // and stops with Retry.
        onOpen = { ShadowSystemClock.advanceBy(Duration.ofMinutes(9)) }
        assertTrue(run() is Result.Retry)
        assertNull(record(late).nodeId)
        assertEquals("network", store.getState(DataCategory.MEDIA))
    }

    @Test
    fun databaseTransactionRunsTheBlockOnTheDatabaseAndRollsBackWhenItThrows() = runBlocking {
        val database = WorkDatabase(app)
        // Wraps DatabaseTransactionCoroutine as a suspend call: the block gets the SQLiteDatabase,
        // and the coroutine either returns its result at once or suspends and later resumes the
        // continuation.
        suspend fun perform(block: (SQLiteDatabase) -> Any?): Any? = suspendCoroutineUninterceptedOrReturn { continuation ->
            DatabaseTransactionCoroutine(null, FlowCollector2 { block(it as SQLiteDatabase) }, database, true, true)
                .invoke(this, continuation)
        }
        perform { it.execSQL("CREATE TABLE work(name TEXT)") }
        val result = perform { it.execSQL("INSERT INTO work VALUES('os-backup-now')"); "done" }
        // The insert of 'lost' is rolled back when the block throws, so only 'os-backup-now'
        // remains and the "refused" message comes through.
        val failed = runCatching { perform { it.execSQL("INSERT INTO work VALUES('lost')"); error("refused") } }
        val names = perform { db -> db.rawQuery("SELECT name FROM work", null).use { c -> buildList { while (c.moveToNext()) add(c.getString(0)) } } }
        assertEquals("done", result)
        assertEquals("refused", failed.exceptionOrNull()?.message)
        assertEquals(listOf("os-backup-now"), names)
    }
}

/** The items a category archive holds, decrypted with the passphrase as the archive loader does. */
fun archiveItems(archive: ByteArray, passphrase: String): JsonArray {
    // Layout read here: MAGIC, 16 bytes fed to deriveKey, a 12-byte IV, then the ciphertext with
    // its 128-bit tag; with a 4-byte MAGIC, say, the IV would start at 20 and the ciphertext at
    // 32.
    val head = ArchiveCipher.MAGIC.size + 16
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.DECRYPT_MODE, ArchiveCipher.deriveKey(archive.copyOfRange(ArchiveCipher.MAGIC.size, head), passphrase.toCharArray()),
        GCMParameterSpec(128, archive, head, 12))
    // The header is authenticated as additional data, so changing MAGIC or those 16 bytes makes
    // doFinal fail just as a wrong passphrase does.
    cipher.updateAAD(archive, 0, head)
    val plain = cipher.doFinal(archive, head + 12, archive.size - head - 12)
    // The plaintext is a JSON object; only its items array is returned.
    return Json.parseToJsonElement(String(plain)).jsonObject.getValue("items").jsonArray
}
