/*
 * Invoked as a suspending function of a CoroutineScope, it refreshes host.controller.primary when
 * kind is 0 and reloads secondary for any other kind.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class ProbeFlow(
    private val host: Host,
    private val kind: Byte
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope): Unit =
        run()

    private suspend fun run() {
        when (kind.toInt()) {
            0 -> host.controller.primary.refresh()
            else -> host.controller.secondary.reload()
        }
    }

}
