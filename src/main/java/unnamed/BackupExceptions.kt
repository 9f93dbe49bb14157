package unnamed

/** The stored passphrase is missing or cannot be unsealed with the keystore key. */
class PassphraseUnavailableException : Exception("Backup passphrase unavailable")

/** The cloud refused one item; the backup counts an attempt and goes on with the others. */
class ItemRejectedException(message: String) : Exception(message)

/** A backup run went past its time limit. */
class WorkTimeoutException : Exception("Backup run timed out")
