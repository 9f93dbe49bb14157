// Stand-in for Compose's applier and node lifecycle callback interfaces, as PhoneDataRepository's node roles implement them.
package unnamed

interface NodeApplier<T> {
    val currentValue: T

    fun pushValue(value: T)

    fun restoreValue()

    fun insertChild(index: Int, node: T)

    fun onChildAttached(index: Int, node: T)

    fun onChildMoved(from: Int, to: Int, count: Int)

    fun onChildrenRemoved(position: Int, count: Int)
}

interface NodeLifecycleCallback {
    fun onReuse()
}
