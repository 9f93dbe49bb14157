package com.ixvoro.os.app.backup

import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import androidx.work.impl.WorkDatabase
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.DatabaseTransactionCoroutine
import unnamed.FlowCollector2

@RunWith(RobolectricTestRunner::class)
class BackupWorkerTest {

    @Test
    fun databaseTransactionRunsTheBlockOnTheDatabaseAndRollsBackWhenItThrows() = runBlocking {
        val database = WorkDatabase(RuntimeEnvironment.getApplication())
        suspend fun perform(block: (SQLiteDatabase) -> Any?): Any? = suspendCoroutineUninterceptedOrReturn { continuation ->
            DatabaseTransactionCoroutine(null, FlowCollector2 { block(it as SQLiteDatabase) }, database, true, true)
                .invoke(this, continuation)
        }
        perform { it.execSQL("CREATE TABLE work(name TEXT)") }
        val result = perform { it.execSQL("INSERT INTO work VALUES('os-backup-now')"); "done" }
        val failed = runCatching { perform { it.execSQL("INSERT INTO work VALUES('lost')"); error("refused") } }
        val names = perform { db -> db.rawQuery("SELECT name FROM work", null).use { c -> buildList { while (c.moveToNext()) add(c.getString(0)) } } }
        assertEquals("done", result)
        assertEquals("refused", failed.exceptionOrNull()?.message)
        assertEquals(listOf("os-backup-now"), names)
    }
}
