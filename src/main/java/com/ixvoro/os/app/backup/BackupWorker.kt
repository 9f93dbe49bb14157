/*
 * A WorkManager coroutine worker that goes through each data category in turn. It marks the
 * category "running", encrypts a snapshot of it into a local archive, uploads that archive, then
 * uploads the category's pending items in batches and stores the returned state. Shared
 * preferences supply the enabled flag, subject and sealed passphrase. The eight-minute budget is
 * measured from startedAt, which is set when the worker is constructed. On cancellation or any
 * other exception, categories left "running" become "network"; cancellation is rethrown and other
 * errors request a retry.
 */
package com.ixvoro.os.app.backup

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.os.SystemClock
import android.util.Base64
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.ixvoro.os.app.OsApplication
import java.io.File
import java.io.FileNotFoundException
import java.security.MessageDigest
import java.time.Instant
import java.util.concurrent.CancellationException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import unnamed.ArchiveCipher
import unnamed.DataCategory as BackupCategory
import unnamed.BackupItem
import unnamed.BackupStateStore
import unnamed.BackupSupport
import unnamed.ClientHelper
import unnamed.HttpStatusException
import unnamed.ItemRecords
import unnamed.ItemRejectedException
import unnamed.PassphraseUnavailableException
import unnamed.Snapshot
import unnamed.WorkTimeoutException

class BackupWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // A missing client, a disabled backup or an absent nodeSubject ends the work as failure,
        // so WorkManager does not retry.
        val client = app.phoneClient.value ?: return@withContext Result.failure()
        if (!stateStore.prefs.getBoolean("enabled", false)) return@withContext Result.failure()

        val nodeSubject = stateStore.prefs.getString("nodeSubject", null) ?: return@withContext Result.failure()

        try {
            for (category in BackupCategory.entries) {
                stateStore.setState(category, "running")
                uploadCategory(nodeSubject, client, category) { key -> app.phoneData.snapshot(key) }
                // Only uploadPending's result ("partial" or "complete") becomes the category
                // state; the string returned by uploadCategory is discarded.
                stateStore.setState(category, uploadPending(nodeSubject, category, client))
            }
        } catch (e: CancellationException) {
            // A stopped run leaves no category "running".
            resetStalledTasks()
            throw e
        } catch (e: Exception) {
            // This also catches the timeout and HTTP errors thrown from uploadPending, so the
            // whole run is retried later.
            resetStalledTasks()
            return@withContext Result.retry()
        }

        Result.success()
    }

    suspend fun uploadCategory(
        authorSubject: String,
        client: ClientHelper,
        category: BackupCategory,
        metadata: (String) -> Snapshot,
    ): String {
        val bytes = metadata(category.key)
        // The identifier is the category key, a colon, and the lowercase hex SHA-256 of the
        // snapshot bytes, so unchanged content always yields the same identifier and file name.
        val identifier = category.key + ":" + MessageDigest.getInstance("SHA-256").digest(bytes.toBytes())
            .joinToString("") { "%02x".format(it) }

        val encryptedDir = File(applicationContext.noBackupFilesDir, "archives").also { it.mkdirs() }
        // Replacing ':' with '-' makes every archive name start with the category key plus "-",
        // which is the prefix the cleanup at the end matches.
        val identifierSafe = "$identifier.eosa".replace(':', '-')
        val outputFile = File(encryptedDir, identifierSafe)
        val activUri = Uri.fromFile(outputFile).toString()
        val pathWebDAV = "Donn\u00e9es/" + (category.key + ".eosa")
        // Before the archive exists, the lookup item carries size 1; the real size is read after
        // writing.
        val outputSize = if (outputFile.exists()) outputFile.length() else 1L
        val referenceSnapshot = BackupItem(identifier, activUri, pathWebDAV, outputSize, 0L)
        // A stored node id for this identifier means this exact content was already uploaded, so
        // nothing is written or sent.
        if (app.database().findItem(authorSubject, referenceSnapshot).nodeId != null) return "complete"

        if (!outputFile.exists()) {
            // The stored passphrase is sealed with AES-GCM: a 12-byte IV followed by the ciphertext.
            val passChars = stateStore.prefs.getString("passphrase", null)?.let { stored ->
                Base64.decode(stored, Base64.NO_WRAP)?.let { sealed ->
                    try {
                        val c = Cipher.getInstance("AES/GCM/NoPadding")
                        c.init(Cipher.DECRYPT_MODE, BackupStateStore.secretKey(), GCMParameterSpec(128, sealed, 0, 12))
                        String(c.doFinal(sealed, 12, sealed.size - 12), Charsets.UTF_8).toCharArray()
                    } catch (e: Exception) {
                        // Any decryption failure counts as a missing passphrase and raises
                        // PassphraseUnavailableException.
                        null
                    }
                }
            } ?: throw PassphraseUnavailableException()
            try {
                val payload = ArchiveCipher.encrypt(
                    Snapshot.withTimestamp(bytes, Instant.now().toString()).toBytes(),
                    passChars,
                )
                // Writing to a .tmp file and renaming keeps a half-written archive from ever
                // having the final name, which the exists() check above would otherwise accept.
                val temp = File(encryptedDir, "${outputFile.name}.tmp")
                temp.outputStream().use { it.write(payload) }
                temp.renameTo(outputFile)
            } finally {
                // The passphrase characters are zeroed whether encryption succeeded or threw.
                passChars.fill('\u0000')
            }
        }

        val actualSize = outputFile.length()
        val lastModified = Instant.now().epochSecond
        val freshSnapshot = BackupItem(
            referenceSnapshot.id,
            referenceSnapshot.uri,
            referenceSnapshot.path,
            actualSize,
            lastModified,
        )
        // The item is recorded with its real size and current epoch second before the upload
        // starts.
        app.database().putItem(authorSubject, category, freshSnapshot)

        client.upload(authorSubject, freshSnapshot) { outputFile.inputStream() }

        // Every archive for this category is deleted, including the one just uploaded.
        encryptedDir.listFiles()?.filter { file -> file.name.startsWith(category.key + "-") }?.forEach { it.delete() }

        return "complete"
    }

    suspend fun uploadPending(
        authorSubject: String,
        category: BackupCategory,
        client: ClientHelper,
    ): String {
        // Pending items are fetched in batches until none is left to upload.
        while (true) {
            val helper: SQLiteOpenHelper = app.database()
            // Each batch holds at most 100 of this subject's items in the category, newest first,
            // that have no node id and fewer than 3 attempts; the loop ends only when a batch
            // comes back empty.
            val elements = helper.readableDatabase.rawQuery(
                "SELECT * FROM items WHERE subject=? AND category=? AND node_id IS NULL AND attempts<3 ORDER BY modified DESC LIMIT 100",
                arrayOf(authorSubject, category.key),
            ).use { cursor ->
                buildList { while (cursor.moveToNext()) add(ItemRecords.fromCursor(cursor).item) }
            }

            if (elements.isEmpty()) {
                // "partial" means categoryStats still reports remaining items for this category
                // once no eligible item is left.
                return if (app.database().categoryStats(category, authorSubject).remaining > 0) "partial" else "complete"
            }

            for (element in elements) {
                currentCoroutineContext().ensureActive()
                // Stopping the worker or disabling backup mid-batch raises CancellationException,
                // which doWork handles by resetting states and rethrowing.
                if (isStopped || !stateStore.prefs.getBoolean("enabled", false)) throw CancellationException()
                // 480_000 ms is eight minutes since construction; past it the run aborts.
                if (SystemClock.elapsedRealtime() - startedAt > 480_000L) throw WorkTimeoutException()
                try {
                    client.upload(authorSubject, element) {
                        applicationContext.contentResolver.openInputStream(Uri.parse(element.uri))
                            ?: throw FileNotFoundException(element.uri)
                    }
                } catch (e: FileNotFoundException) {
                    // Missing content, rejected items and invalid arguments only record a failed
                    // attempt for that item, and the batch continues.
                    app.database().recordFailure(authorSubject, element)
                } catch (e: ItemRejectedException) {
                    app.database().recordFailure(authorSubject, element)
                } catch (e: IllegalArgumentException) {
                    app.database().recordFailure(authorSubject, element)
                } catch (e: HttpStatusException) {
                    // Client errors count as a failed attempt; anything else aborts the run.
                    if (e.statusCode in 400..499) app.database().recordFailure(authorSubject, element) else throw e
                }
            }
        }
    }

    /**
     * Runs after an aborted run so no category is left showing "running"; only those categories
     * are switched to "network".
     */
    fun resetStalledTasks() {
        for (category in BackupCategory.entries) {
            if (stateStore.getState(category) == "running") {
                stateStore.setState(category, "network")
            }
        }
    }

    val app: OsApplication = context.applicationContext as OsApplication
    val stateStore: BackupStateStore = app.backupStateStore.value
    val support = BackupSupport(context)
    /**
     * Captured at construction, so the time budget includes any delay before doWork starts.
     */
    val startedAt = SystemClock.elapsedRealtime()

    companion object
}
