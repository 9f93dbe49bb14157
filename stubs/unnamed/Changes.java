// Stands in for Compose's the applier an operation works on; only its identity is used.
package unnamed;

public final class Changes {
}
