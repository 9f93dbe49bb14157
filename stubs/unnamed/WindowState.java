// Stands in for Compose UI's WindowInfo.
package unnamed;

public final class WindowState {
    private final boolean visible;

    public WindowState(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
