package com.ixvoro.os.app

import android.app.Application
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import unnamed.AccountStore
import unnamed.BackupStateStore
import unnamed.ClientHelper
import unnamed.ItemDatabase
import unnamed.JmapRepository
import unnamed.TokenProvider

/** The app's shared objects: backup state, the items database, phone data and the cloud client. */
class OsApplication : Application() {
    val backupStateStore: Lazy<BackupStateStore> = lazy { BackupStateStore(this) }
    private val items by lazy { ItemDatabase(this) }
    private val accounts by lazy { AccountStore(this) }

    /** The signed-in account's backup client, uploading to the drive under this phone's model name. */
    val phoneClient: Lazy<ClientHelper?> = lazy {
        accounts.account("ixvoro-drive")?.let { ClientHelper(JmapRepository(TokenProvider(), it.name, Build.MODEL), items) }
    }

    fun database(): ItemDatabase = items

    fun getDatabaseHelper(): SQLiteOpenHelper = items

    fun backupIndex(): ItemDatabase = items

    fun accountStore(): AccountStore = accounts
}
