// Stands in for Compose's MutableState: a state that can also be written (Kotlin, so that Kotlin callers assign value).
package unnamed

interface SnapshotState : ValueSource {
    override var value: Any?
}
