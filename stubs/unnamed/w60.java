// Stands in for Kotlin's Function0 under a short name.
package unnamed;

public interface w60 {
    Object a();
}
