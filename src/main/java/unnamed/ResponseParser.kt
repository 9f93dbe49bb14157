package unnamed

import android.util.Log

// Takes the text lines a device sends besides its answers; kind picks the job. Kind 1 logs the
// INFO and TEXT lines of a fastboot device.
class ResponseParser(@JvmField val kind: Byte) : (String) -> Unit {
    override fun invoke(line: String) {
        when (kind.toInt()) {
            1 -> Log.i("fastboot", line)
        }
    }
}
