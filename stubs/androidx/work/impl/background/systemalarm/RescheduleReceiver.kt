// Stands in for androidx.work's RescheduleReceiver, which puts work back after a reboot; work here runs
// in-process with the app, so nothing outlives it to be put back.
package androidx.work.impl.background.systemalarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class RescheduleReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}
