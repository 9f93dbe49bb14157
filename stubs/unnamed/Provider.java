// Stands in for Kotlin's Function0 as a value provider that BackgroundAction's kind 3 calls.
package unnamed;

public interface Provider {
    Object provide();
}
