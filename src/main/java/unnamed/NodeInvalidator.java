/*
 * Queues one invalidation run, a BackgroundAction of kind 4, on the owner device. scheduled stays
 * true until that run clears it, so repeated calls to schedule() add nothing in the meantime.
 */
package unnamed;

public final class NodeInvalidator {
    public NodeRoot node;
    public boolean scheduled;
    public Device owner;
    public ObjectSet visitors;
    public ObjectSet nodeSet;

    public final void schedule() {
        if (!this.scheduled) {
            Device device = this.owner;
            BackgroundAction action = new BackgroundAction(0, this, NodeInvalidator.class, "invalidateNodes", "invalidateNodes()V", 0, (byte) 4);
            ActionQueue queue = device.actionQueue;
            if (!queue.contains(action)) {
                queue.add(action);
            }

            scheduled = true;
        }
    }
}
