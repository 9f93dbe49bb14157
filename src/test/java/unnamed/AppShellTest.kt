/*
 * Drives the app under Robolectric: most tests start the main screen through Screen, tap and type
 * on it, then check the shown lines, the "backup" preferences, the items table, queued work and
 * started intents. signIn replaces every account on the shadow AccountManager with one named
 * account, so calling it again switches accounts. Work is queued as WaitingWorker, which never
 * ends on its own, so its run shows as cancelled only when the app cancels it. The last tests
 * cover a node invalidator, the work database close path and the account and settings intents.
 */
package unnamed

import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.WRITE_CONTACTS
import android.accounts.Account
import android.accounts.AccountManager
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.ContactsContract
import android.provider.Settings
import android.util.Base64
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.impl.background.systemalarm.RescheduleReceiver
import com.ixvoro.os.app.MainActivity
import com.ixvoro.os.app.OsApplication
import com.ixvoro.os.app.backup.BackupWorker
import com.ixvoro.os.app.backup.archiveItems
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.CloudServers
import standin.SessionGateway

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    /**
     * The application cast to its own class, so tests can reach its database helper and backup
     * state store.
     */
    private val app = RuntimeEnvironment.getApplication() as OsApplication
    /**
     * Tests seed and read backup settings such as enabled, nodeSubject and passphrase straight
     * from this preferences file.
     */
    private val prefs = app.getSharedPreferences("backup", 0)

    /** A run that lasts until it is cancelled. */
    class WaitingWorker(context: android.content.Context, params: WorkerParameters) : CoroutineWorker(context, params) {
        // Suspends until its coroutine is cancelled, so a run only ends when the scheduler cancels
        // it.
        override suspend fun doWork(): Result = awaitCancellation()
    }

    /**
     * Removes every account before adding one, so exactly one account is present afterwards and a
     * second call switches to another account.
     */
    private fun signIn(name: String) {
        val accounts = shadowOf(AccountManager.get(app))
        accounts.removeAllAccounts()
        accounts.addAccount(Account(name, "ixvoro-drive"))
    }

    @Test
    fun startsOnTheMainScreenWithItsSections() {
        // indexOf gives -1 for a missing line; the list must equal its sorted copy, so the titles
        // appear in this order, and with the first one at 0 or later every title is on screen.
        val lines = Screen.start().lines()
        val titles = listOf("Sauvegarde", "Phrase secrète", "Installer Ixvoro OS", "Session à distance").map { lines.indexOf(it) }
        assertEquals(titles.sorted(), titles)
        assertTrue(titles[0] >= 0)
        // Initial state: Contacts unchecked, an empty passphrase field and no remote session.
        assertTrue(lines.containsAll(listOf("[ ] Contacts", "<Phrase secrète: >", "Aucune session", "[Démarrer une session]")))
    }

    @Test
    fun aCategoryToggledOnShowsItsStatusAndAllowAsksForItsPermissions() {
        val screen = Screen.start()
        screen.tap("Contacts")
        screen.await("Autorisation requise")
        assertTrue(screen.shows("[x] Contacts"))
        screen.tap("Autoriser")
        assertArrayEquals(arrayOf(READ_CONTACTS, WRITE_CONTACTS), shadowOf(screen.activity).lastRequestedPermission.requestedPermissions)
        shadowOf(app).grantPermissions(READ_CONTACTS, WRITE_CONTACTS)
        // The test grants on the shadow and then delivers the result itself with the activity's
        // request code; 0 is PackageManager.PERMISSION_GRANTED.
        screen.activity.onRequestPermissionsResult(MainActivity.REQUEST_CODE, arrayOf(READ_CONTACTS), intArrayOf(0))
        // await polls the screen until the condition holds, failing with the given label
        // otherwise.
        screen.await({ !screen.shows("[Autoriser]") }, "Allow gone")
        // Granted, the category waits for an account: its status follows its detail.
        val lines = screen.lines()
        assertEquals("Connectez-vous à votre compte Ixvoro pour continuer.", lines[lines.indexOf("Les contacts, synchronisés avec votre compte.") + 1])
    }

    @Test
    fun aShortPassphraseShowsTheWarningAndAGoodOneIsSavedSealed() {
        AndroidKeyStoreDevice.install()
        val screen = Screen.start()
        // Five characters is under the eight the warning asks for, so saving shows the warning and
        // writes no passphrase key.
        screen.type("Phrase secrète", "court")
        screen.tap("Enregistrer")
        assertTrue(screen.shows("Utilisez au moins 8 caractères."))
        assertFalse(prefs.contains("passphrase"))
        screen.type("Phrase secrète", "une phrase bien longue")
        // A longer phrase clears the warning as soon as it is typed, before any save.
        assertFalse(screen.shows("Utilisez au moins"))
        screen.tap("Enregistrer")
        screen.await("[Changer]")
        // The stored value is Base64 of a 12-byte GCM IV followed by ciphertext and a 128-bit tag;
        // decrypting it with the store's key shows the plaintext itself was sealed.
        val sealed = Base64.decode(prefs.getString("passphrase", null), Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, BackupStateStore.secretKey(), GCMParameterSpec(128, sealed, 0, 12))
        assertEquals("une phrase bien longue", String(cipher.doFinal(sealed, 12, sealed.size - 12)))
    }

    @Test
    fun anotherSignedInAccountTurnsBackupOffAndCancelsItsWork() {
        // Backup is on for the same subject that signIn uses next, with a periodic run already
        // queued.
        prefs.edit().putBoolean("enabled", true).putString("nodeSubject", "ada@ixvoro.example").commit()
        val run = WorkScheduler.getInstance(app).enqueueUniqueWork("os-periodic-backup", WaitingWorker::class.java)
        val model = BackupViewModel(app)
        signIn("ada@ixvoro.example")
        runBlocking { model.refresh().join() }
        assertTrue((model.uiState.value as BackupUiState).enabled)
        // With the matching account, refresh keeps backup on and leaves the queued run alone.
        assertFalse(run.isCancelled)
        // Switching to another account makes refresh clear the enabled flag, cancel the periodic
        // run and publish enabled=false.
        signIn("bob@ixvoro.example")
        runBlocking { model.refresh().join() }
        assertFalse(prefs.getBoolean("enabled", true))
        assertTrue(run.isCancelled)
        assertFalse((model.uiState.value as BackupUiState).enabled)
    }

    @Test
    fun startsAndStopsARemoteSessionFromItsSectionAndShowsItsErrorLine() {
        // use closes the gateway when the block ends, even if an assertion fails.
        SessionGateway().start().use {
            val screen = Screen.start()
            // Signed out, the gateway's token cannot be had: the error line and the account button show.
            screen.tap("Démarrer une session")
            screen.await("[Ouvrir le compte]")
            signIn("ada@ixvoro.example")
            // Once signed in the token can be had, so the session opens and the account button
            // goes away.
            screen.tap("Démarrer une session")
            screen.await("Session ouverte")
            assertFalse(screen.shows("[Ouvrir le compte]"))
            // Stopping returns the section to its empty state and removes the stop button.
            screen.tap("Arrêter")
            screen.await("Aucune session")
            assertFalse(screen.shows("[Arrêter]"))
        }
    }

    /**
     * Reads whether WorkManager's RescheduleReceiver component is turned on or off.
     */
    private fun receiverState() = app.packageManager.getComponentEnabledSetting(ComponentName(app, RescheduleReceiver::class.java))

    @Test
    fun resetAttemptsKeepsUploadedAndOtherAccountsRowsAndDisableCancelsBothWorks() {
        signIn("ada@ixvoro.example")
        shadowOf(app).grantPermissions(READ_CONTACTS)
        // A run left contacts behind: the section offers the reset while backup is on.
        prefs.edit().putBoolean("enabled", true).putString("nodeSubject", "ada@ixvoro.example").putString("passphrase", "sealed")
            .putBoolean("include.contacts", true).putString("state.contacts", "partial").commit()
        val db = app.getDatabaseHelper().writableDatabase
        // Three rows with 3 attempts each: a belongs to this account with no node, b to this
        // account with node n1, c to another account with no node.
        for ((subject, id, node) in listOf<Triple<String, String, String?>>(Triple("ada@ixvoro.example", "a", null), Triple("ada@ixvoro.example", "b", "n1"), Triple("bob@ixvoro.example", "c", null))) {
            db.execSQL("INSERT INTO items(subject, category, id, uri, path, size, modified, node_id, attempts) VALUES(?,?,?,?,?,?,?,?,3)",
                arrayOf<Any?>(subject, "contacts", id, "", "", 1, 1, node))
        }
        val screen = Screen.start()
        screen.await("[Réessayer les fichiers en échec]")
        screen.tap("Réessayer les fichiers en échec")
        // Rows are read in id order as id plus attempts, so a0 b3 c3 means the reset cleared only
        // this account's row that has no node yet.
        val attempts = db.rawQuery("SELECT id, attempts FROM items ORDER BY id", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) + c.getInt(1) else null }.toList()
        }
        assertEquals(listOf("a0", "b3", "c3"), attempts)
        // The reschedule receiver is turned on.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState())

        val scheduler = WorkScheduler.getInstance(app)
        // Both unique work names get a never-ending run, so disabling must cancel each of them.
        val runs = listOf("os-backup-now", "os-periodic-backup").map { scheduler.enqueueUniqueWork(it, WaitingWorker::class.java) }
        screen.tap("Désactiver la sauvegarde")
        assertFalse(prefs.getBoolean("enabled", true))
        assertTrue(runs.all { it.isCancelled })
        // The buttons go once the state has been republished, hence the wait.
        screen.await({ !screen.shows("[Désactiver la sauvegarde]") && !screen.shows("[Réessayer les fichiers en échec]") }, "both buttons gone")
    }

    @Test
    fun aGrantAfterIncludingContactsRunsABackupThatHoldsThePhonesContacts() {
        AndroidKeyStoreDevice.install()
        // A random account name gives this test its own drive space, so archives left by other
        // tests cannot satisfy archived().
        val account = "grant-" + UUID.randomUUID() + "@ixvoro.example"
        signIn(account)
        app.backupStateStore.value.setPassphrase("correct horse")
        // The provider's authorities are joined with semicolons, the form Android uses for a
        // provider with several authorities.
        Robolectric.setupContentProvider(PhoneProviders::class.java, PhoneProviders.AUTHORITIES.joinToString(";"))
        // One phone-number data row for contact 1: data1 holds the number and data2 2 is
        // Phone.TYPE_MOBILE.
        app.contentResolver.insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
            put("contact_id", 1); put("lookup", "L1"); put("display_name", "Ada Lovelace")
            put("mimetype", "vnd.android.cursor.item/phone_v2"); put("data1", "555"); put("data2", 2)
        })
        val screen = Screen.start()
        // The toggle is only tapped once the view model knows the account.
        screen.await({ (screen.activity.backup.uiState.value as BackupUiState).uid != null }, "the account")
        screen.tap("Contacts")
        // The run the switch started finds no contacts yet: their permission is missing.
        runBlocking { WorkScheduler.getInstance(app).enqueueUniqueWork("os-backup-now", BackupWorker::class.java).join() }
        screen.tap("Autoriser")
        screen.grant()
        val drive = CloudServers.drive
        // Finds the contacts archive in this account's drive space and opens it with the
        // passphrase; null until it has been uploaded.
        fun archived() = drive.nodes.values.firstOrNull { it.space == drive.spaceOf(account) && it.name == "Données/contacts.eosa" }
            ?.let { archiveItems(it.data, "correct horse") }
        screen.await({ archived()?.size == 1 }, "the contacts archived")
        assertEquals("Ada Lovelace", archived()!![0].jsonObject.getValue("fullName").jsonPrimitive.content)
    }

    @Test
    fun eachGrantInOneStartReachesTheApp() {
        AndroidKeyStoreDevice.install()
        signIn("grants-" + UUID.randomUUID() + "@ixvoro.example")
        Robolectric.setupContentProvider(PhoneProviders::class.java, PhoneProviders.AUTHORITIES.joinToString(";"))
        // Reading this forces the CloudServers object to initialise before the screen starts.
        CloudServers.drive
        val screen = Screen.start()
        screen.tap("Contacts")
        screen.tap("Agenda")
        screen.type("Phrase secrète", "une phrase bien longue")
        screen.tap("Enregistrer")
        screen.tap("Autoriser")
        screen.grant()
        screen.await("Sauvegarde terminée ·")
        screen.tap("Autoriser")
        screen.grant()
        // Two finished lines show that the second grant also started a backup.
        screen.await({ screen.lines().count { it.startsWith("Sauvegarde terminée ·") } == 2 }, "both categories backed up")
        assertFalse(screen.shows("[Autoriser]"))
    }

    @Test
    fun theRescheduleReceiverFollowsTheFlag() {
        // Turning the flag on enables the reschedule receiver and turning it off disables it
        // again.
        ContextKeys.setFlag(app, true)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState())
        ContextKeys.setFlag(app, false)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState())
    }

    /** A focus listener that keeps the states it is told. */
    class Listening : NodeChainLink(), LifecycleListener {
        /**
         * Every state the listener is told, in order.
         */
        val states = ArrayList<LifecycleState>()
        override fun onStateChanged(state: LifecycleState) {
            states.add(state)
        }
    }

    @Test
    fun anInvalidationPassIsQueuedOnceAndWithoutFocusSweepsEveryNodeInactive() {
        // The root starts Active so the pass has a state to change.
        val root = DelegatableNode(Listening()).apply { state = LifecycleState.Active }
        val invalidator = NodeInvalidator().apply {
            node = NodeRoot(root)
            owner = Device()
            visitors = ObjectSet()
            nodeSet = ObjectSet()
        }
        // Nine listener nodes are placed in the invalidator's set to be swept.
        val nodes = List(9) { Listening() }
        nodes.forEach { invalidator.nodeSet.add(it) }
        // Two requests before the owner applies its changes still leave one queued action.
        invalidator.schedule()
        invalidator.schedule()
        assertEquals(1, invalidator.owner.actionQueue.size)
        // Running the queued pass with no focus gives each node exactly one Inactive state, turns
        // the root Inactive, clears scheduled and empties the set.
        invalidator.owner.endApplyChanges()
        assertTrue(nodes.all { it.states == listOf(LifecycleState.Inactive) })
        assertEquals(LifecycleState.Inactive, root.state)
        assertFalse(invalidator.scheduled || invalidator.nodeSet.contains(nodes[0]))
    }

    @Test
    fun closingTheWorkDatabaseCancelsItsScopeStopsItsTrackerAndClosesItsPool() {
        val database = androidx.work.impl.WorkDatabase(app)
        // The scope is taken before close so its job can be checked afterwards.
        val scope = database.coroutineScope!!
        database.writableDatabase
        database.close()
        // After close the scope's job is no longer active and tracking has stopped.
        assertFalse(scope.coroutineContext[kotlinx.coroutines.Job]!!.isActive || database.tracking)
        // With connectionManager unset, a second close fails with Kotlin's uninitialised lateinit
        // message, which shows close reads that property.
        database.connectionManager = null
        assertEquals("lateinit property connectionManager has not been initialized",
            runCatching { database.close() }.exceptionOrNull()?.message)
    }

    @Test
    fun theAccountAndSettingsActionsStartTheExpectedIntents() {
        val activity = Screen.start().activity
        val started = shadowOf(activity)
        // With no launcher activity for the account package, the account action opens a web page
        // instead.
        activity.navigator.accountAction.run()
        assertEquals("https://marketplace.vendor.example/i/vendor/account-android", started.nextStartedActivity.dataString)
        // A launcher entry is registered for the account package so the same action now launches
        // that app.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.ixvoro.account")
        shadowOf(app.packageManager).addResolveInfoForIntent(launch, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.ixvoro.account"; name = "Main" }
        })
        activity.navigator.accountAction.run()
        assertEquals("com.ixvoro.account", started.nextStartedActivity.component?.packageName)

        activity.navigator.settingsAction.run()
        // Without developer options the settings action opens device info; once the global
        // development flag is 1 it opens developer settings.
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, started.nextStartedActivity.action)
        Settings.Global.putInt(activity.contentResolver, "development_settings_enabled", 1)
        activity.navigator.settingsAction.run()
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, started.nextStartedActivity.action)
    }
}
