// Stands in for Compose's the remember manager an operation reports to; only its identity is used.
package unnamed;

public final class Tracker {
}
