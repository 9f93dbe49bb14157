package unnamed

// Called by waitForSideloadDevice when the recovery asks for authorization instead of answering.
fun interface SideloadPrompt {
    fun invoke()
}
