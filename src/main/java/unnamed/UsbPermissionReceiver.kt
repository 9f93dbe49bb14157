package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

// Gets the answer to requestUsbPermission's dialog: it unregisters itself and resumes the waiting
// call with whether access was granted.
class UsbPermissionReceiver(
    @JvmField val repository: PhoneDataRepository,
    @JvmField val continuation: CancellableContinuation<Boolean>
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        runCatching { (repository.holder as Context).unregisterReceiver(this) }
        if (continuation.isActive) {
            continuation.resume(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
        }
    }
}
