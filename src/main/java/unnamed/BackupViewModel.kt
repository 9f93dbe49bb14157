package unnamed

import android.content.SharedPreferences
import android.net.Uri
import com.ixvoro.os.R
import com.ixvoro.os.app.OsApplication
import com.ixvoro.os.app.backup.BackupWorker
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** What BackgroundAction kinds 1 and 2 act on: the app, the backup state and settings; finish shows the result. */
abstract class BackupTask(@JvmField val app: OsApplication) : BaseViewModel() {
    @JvmField
    val settings = BackupSettings(app)

    @JvmField
    val state = MutableStateFlow<Any?>(BackupUiState(null, false, true, false, false, emptyList<Any?>(), null))

    abstract fun finish()
}

/** The backup section: one row per category, refreshed by MultiTaskLambda 0. */
class BackupViewModel(app: OsApplication) : BackupTask(app), Controller {
    @JvmField
    val uiState = state

    @JvmField
    val items: List<BackupItem> = DataCategory.entries.map { BackupItem(it.key, false, null) }

    @JvmField
    val progress = BackupProgress(settings.prefs)

    fun refresh(): Job = BuildersKt.`launch$default`(ScopeKt.viewModelScopeOf(this), null, null, MultiTaskLambda(this, null, 0), 3)

    override fun finish() {
        refresh()
    }

    /** Includes a category or leaves it out; including one turns backup on for the signed-in account and starts a run. */
    fun setIncluded(category: DataCategory, included: Boolean) {
        val account = (uiState.value as BackupUiState).uid
        val edit = settings.prefs.edit().putBoolean("include." + category.key, included)
        if (included && account != null) edit.putBoolean("enabled", true).putString("nodeSubject", account)
        edit.commit()
        if (included) backUpNow()
        refresh()
    }

    /**
     * Starts a run while backup is on for the signed-in account (a category included or made ready: permissions
     * answered, folder picked, passphrase saved); the section refreshes when the run ends.
     */
    fun backUpNow() {
        val account = (uiState.value as BackupUiState).uid
        if (account == null || !settings.prefs.getBoolean("enabled", false) || settings.accountName() != account) return
        val run = WorkScheduler.getInstance(app).enqueueUniqueWork("os-backup-now", BackupWorker::class.java)
        ScopeKt.viewModelScopeOf(this).launch {
            run.join()
            refresh()
        }
    }

    /** Keeps the folder the user picked for Files. */
    fun setTree(tree: Uri) {
        settings.prefs.edit().putString("tree", tree.toString()).commit()
        backUpNow()
        refresh()
    }

    /** Seals the passphrase with the keystore key, as BackupWorker unseals it. */
    override fun savePassphrase(passphrase: String) {
        app.backupStateStore.value.setPassphrase(passphrase)
        backUpNow()
        refresh()
    }
}

/** The backup settings in the backup preferences, beside what BackupStateStore keeps there. */
class BackupSettings(private val app: OsApplication) {
    @JvmField
    val prefs: SharedPreferences = app.getSharedPreferences("backup", 0)

    /** The account backups belong to. */
    fun accountName(): String? = prefs.getString("nodeSubject", null)

    fun isIncluded(item: BackupItem): Boolean = prefs.getBoolean("include." + item.key, false)

    /** The status a category shows: what it lacks first (permission, folder, account, passphrase), else its last run's. */
    fun summaryFor(item: BackupItem): String {
        val category = DataCategory.entries.first { it.key == item.key }
        return when {
            !PhoneDataRepository(app).isGranted(category) -> "permission"
            category == DataCategory.FILES && prefs.getString("tree", null) == null -> "folder"
            accountName() == null -> "account"
            !prefs.contains("passphrase") -> "passphrase"
            else -> prefs.getString("state." + item.key, null) ?: "idle"
        }
    }
}

/** Which categories a backup run is working on. */
class BackupProgress(private val prefs: SharedPreferences) {
    fun isRunning(item: BackupItem): Boolean = prefs.getString("state." + item.key, null) == "running"
}

object CategoryLabels {
    @JvmStatic
    fun titleRes(category: DataCategory): Int = when (category) {
        DataCategory.MEDIA -> R.string.backup_media
        DataCategory.CONTACTS -> R.string.backup_contacts
        DataCategory.CALENDAR -> R.string.backup_calendar
        DataCategory.MESSAGES -> R.string.backup_messages
        DataCategory.CALLS -> R.string.backup_calls
        DataCategory.FILES -> R.string.backup_files
        DataCategory.APPS -> R.string.backup_apps
    }
}

/** The account a state belongs to. */
open class SubjectState(@JvmField val uid: String?)

/** The backup as the install section checks it: on, with a passphrase, and each category's inclusion and status. */
open class AccountState(
    uid: String?,
    @JvmField val backupEnabled: Boolean,
    @JvmField val hasPassphrase: Boolean,
    @JvmField val items: List<BackupItem>,
) : SubjectState(uid)

/** The backup section's state; [categories] holds one BackupItemRow per category. */
class BackupUiState(
    account: String?,
    @JvmField val enabled: Boolean,
    @JvmField val wifiOnly: Boolean,
    hasPassphrase: Boolean,
    @JvmField val folderSelected: Boolean,
    @JvmField val categories: List<*>,
    @JvmField val message: Int?,
) : AccountState(account, enabled, hasPassphrase, categories.map { (it as BackupItemRow).let { row -> BackupItem(row.item!!.key, row.included, row.status) } }) {
    companion object {
        /**
         * Copies [state] with the given values, except where bit i of [keep] keeps the state's own value i.
         * Values 7 to 10 have no field here; the refresh always keeps them.
         */
        @JvmStatic
        fun copyWith(
            state: BackupUiState, account: String?, enabled: Boolean, wifiOnly: Boolean, hasPassphrase: Boolean,
            folderSelected: Boolean, categories: List<Any?>, message: Int?, value7: Any?, value8: Boolean, value9: Any?,
            value10: Any?, keep: Int,
        ): BackupUiState {
            fun kept(bit: Int) = keep and (1 shl bit) != 0
            return BackupUiState(
                if (kept(0)) state.uid else account,
                if (kept(1)) state.enabled else enabled,
                if (kept(2)) state.wifiOnly else wifiOnly,
                if (kept(3)) state.hasPassphrase else hasPassphrase,
                if (kept(4)) state.folderSelected else folderSelected,
                if (kept(5)) state.categories else categories,
                if (kept(6)) state.message else message,
            )
        }
    }
}

/** One category row as the backup section shows it. */
open class CategoryState {
    @JvmField var category: DataCategory? = null
    @JvmField var enabled = false
    @JvmField var status: String? = null
    @JvmField var lastRunMillis = 0L
    @JvmField var progressCount = 0
    @JvmField var progressLabel: String? = null
    @JvmField var granted = false
}

/** A category row as the refresh fills it; each value also sets what the section reads of it. */
class BackupItemRow : CategoryState() {
    var item: BackupItem? = null
        set(value) {
            field = value
            category = DataCategory.entries.first { it.key == value!!.key }
        }
    var included = false
        set(value) {
            field = value
            enabled = value
        }
    var running = false
    var summary: String? = null
        set(value) {
            field = value
            status = if (running) "running" else value
            granted = value != "permission"
        }
    var completedAt = 0L
        set(value) {
            field = value
            lastRunMillis = value
        }
    var done = 0
        set(value) {
            field = value
            progressCount = value
        }
    var total = 0
        set(value) {
            field = value
            progressLabel = value.toString()
        }
}
