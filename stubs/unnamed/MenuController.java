// Stands in for Compose's text context-menu controller: what a chosen entry is sent to.
package unnamed;

public final class MenuController {
    public interface Bus {
        void dispatch(int id);
    }

    public final Bus actionBus;

    public MenuController(Bus actionBus) {
        this.actionBus = actionBus;
    }
}
