package com.ixvoro.os.app

import android.app.Application
import android.database.sqlite.SQLiteOpenHelper
import unnamed.AccountStore
import unnamed.BackupStateStore
import unnamed.ItemDatabase

/** The app's shared objects: backup state, the items database, phone data and the cloud client. */
class OsApplication : Application() {
    val backupStateStore: Lazy<BackupStateStore> = lazy { BackupStateStore(this) }
    private val items by lazy { ItemDatabase(this) }
    private val accounts by lazy { AccountStore(this) }

    fun database(): ItemDatabase = items

    fun getDatabaseHelper(): SQLiteOpenHelper = items

    fun backupIndex(): ItemDatabase = items

    fun accountStore(): AccountStore = accounts
}
