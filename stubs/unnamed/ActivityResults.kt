// Stand-in for androidx.activity's result registry and contract, and the provider map and callback that PhoneDataRepository's registry roles use.
package unnamed

open class ResultContract {
    companion object {
        // The empty thread map the per-thread value starts with.
        @JvmField
        val emptyThreadMap = ThreadMap(LongArray(0), arrayOf())
    }
}

// Keeps the request code of each registered key and the keys launched; onLaunch starts the
// activity for the contract.
abstract class ResultRegistry {
    @JvmField
    val requestCodes = HashMap<String, Int>()

    @JvmField
    val launchedKeys = ArrayList<String>()

    abstract fun onLaunch(requestCode: Int, contract: ResultContract, input: Any?)
}

class ProviderMap : HashMap<Any?, Any?>()

interface Callback
