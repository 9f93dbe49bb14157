// Stand-in for Compose's MutatePriority (the priority a scroll asks for) as Behavior takes it.
package unnamed;

public interface MutatePriority {
}
