// Stands in for Compose's the operation state an operation may update; only its identity is used.
package unnamed;

public final class Listener {
}
