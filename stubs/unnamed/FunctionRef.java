// Stands in for Kotlin's KFunction: a function reference used as a callback.
package unnamed;

public interface FunctionRef {
}
