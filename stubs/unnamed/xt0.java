// Stand-in for Compose's MutatePriority (the priority a scroll asks for) under the short name Behavior uses.
package unnamed;

public interface xt0 {
}
