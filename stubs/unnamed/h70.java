// Stands in for Kotlin's Function1 under a short name.
package unnamed;

public interface h70 {
    Object k(Object value);
}
