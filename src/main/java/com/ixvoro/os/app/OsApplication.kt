package com.ixvoro.os.app

import android.app.Application
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import unnamed.AccountStore
import unnamed.BackupItem
import unnamed.BackupStateStore
import unnamed.ClientHelper
import unnamed.ItemDatabase
import unnamed.JmapRepository
import unnamed.PhoneData
import unnamed.TokenProvider

/** The app's shared objects: backup state, the items database, phone data and the cloud client. */
class OsApplication : Application() {
    val backupStateStore: Lazy<BackupStateStore> = lazy { BackupStateStore(this) }
    private val items by lazy { ItemDatabase(this) }
    private val accounts by lazy { AccountStore(this) }

    /** The phone's data by included category; the media and document files it finds join the backed-up account's items. */
    val phoneData: PhoneData by lazy {
        val prefs = backupStateStore.value.prefs
        PhoneData(this, { prefs.getString("tree", null) }, { prefs.getBoolean("include.$it", false) }) { category, file ->
            prefs.getString("nodeSubject", null)?.let { subject ->
                items.putItem(subject, category, BackupItem(file.id, file.uri, file.path, file.size, file.modified))
            }
        }
    }

    /** The signed-in account's backup client, uploading to the drive under this phone's model name. */
    val phoneClient: Lazy<ClientHelper?> = lazy {
        accounts.account("ixvoro-drive")?.let { ClientHelper(JmapRepository(TokenProvider(), it.name, Build.MODEL), items) }
    }

    fun database(): ItemDatabase = items

    fun getDatabaseHelper(): SQLiteOpenHelper = items

    fun backupIndex(): ItemDatabase = items

    fun accountStore(): AccountStore = accounts
}
