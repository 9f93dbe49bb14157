// Stand-ins for what a refresh probe drives: a host whose controller has a part to refresh and a part to reload.
package unnamed

class Host(@JvmField val controller: HostController)

class HostController(@JvmField val primary: Refreshable, @JvmField val secondary: Reloadable)

interface Refreshable {
    suspend fun refresh()
}

interface Reloadable {
    suspend fun reload()
}
