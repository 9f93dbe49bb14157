// Stands in for Kotlin's KFunction under a short name: a bound function reference (BackgroundAction is one).
package unnamed;

public interface v70 {
}
