package unnamed

import android.content.Context
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The remote-session gateway's token, handed out by the sign-in service for the account signed in on the phone. */
class SessionTokens(private val context: Context) : TokenSource {
    override suspend fun fetchToken(): String {
        val account = AccountStore(context).account("ixvoro-drive") ?: throw FatalException("No account signed in")
        return TokenProvider().getToken("app-gateway", account.name).value
    }
}

object InstallCheck {
    /** The install section's start and Retry after a failed check: the device check (MultiTaskLambda 6), then the signed image manifest. */
    @JvmStatic
    fun start(install: UploadViewModel): Job = ScopeKt.viewModelScopeOf(install).launch {
        suspendCoroutineUninterceptedOrReturn<Any?> { MultiTaskLambda(install, null, 6).invoke(this, it) }
        // A failed device check shows its own error, with Retry.
        if (install.state.value.errorCode != null) install.phase(FlashPhase.ERROR) else install.load()
    }
}
