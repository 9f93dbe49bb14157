// Stands in for Compose's change-list operation: its argument counts and what it does to the slot table.
package unnamed;

public abstract class SlotTableOperation {
    public final int ints;
    public final int objects;
    public final int flags;

    public SlotTableOperation(int ints, int objects, int flags) {
        this.ints = ints;
        this.objects = objects;
        this.flags = flags;
    }

    public abstract void move(SelectionRange args, Changes changes, SlotWriter writer, Tracker tracker, Listener listener);
}
