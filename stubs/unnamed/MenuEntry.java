// Stands in for an entry of Compose's text context menu.
package unnamed;

public final class MenuEntry {
    public final int id;

    public MenuEntry(int id) {
        this.id = id;
    }
}
