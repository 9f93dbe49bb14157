package unnamed

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context

/** An account the sign-in app keeps on the phone: its name is the account's login. */
typealias AccountInfo = Account

/** No account of the asked type is signed in. */
class AccountAccessException(message: String) : Exception(message)

/** The accounts the sign-in app put on the phone, by type. */
class AccountStore(private val context: Context) {
    fun account(type: String): Account? = AccountManager.get(context).getAccountsByType(type).firstOrNull()

    /** The first account of [type], for hand-written suspend calls: the account, or AccountAccessException. */
    fun findAccount(type: String, features: Array<String>?, continuation: Continuation): Any? =
        callSuspend(continuation) { account(type) ?: throw AccountAccessException("No $type account") }
}
