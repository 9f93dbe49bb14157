// Stands in for Compose's State: a value that can be read (Kotlin, so that Kotlin classes implement it with a property).
package unnamed

interface ValueSource {
    val value: Any?
}
