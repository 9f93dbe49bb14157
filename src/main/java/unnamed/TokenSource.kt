package unnamed

/** Gives the bearer token for the remote-session gateway; throws FatalException when no account is signed in. */
interface TokenSource {
    suspend fun fetchToken(): String
}
