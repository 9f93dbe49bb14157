// Stand-in for a library state type that ProgressOverlay holds under this name; nothing reads it.
package unnamed;

public final class OverlayState {
}
