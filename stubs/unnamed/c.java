// Stand-in for a library internal (Kotlin, Compose or kotlinx-datetime runtime) that the first commit uses under this name.
package unnamed;

public final class c {
}
