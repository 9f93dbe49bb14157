// Stands in for the Compose runtime's composer, the one object the first commit reaches as Composer:
// groups in call order, remembered slots, nodes and composition locals. It always executes the
// content; ComposeHost composes the whole content again when a state it read is written.
package unnamed;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Consumer;

public class Composer {
    static final int NODE_KEY = 125;

    public long compoundKeyHash;
    public boolean inserting;
    LocalMap locals = new LocalMap();
    private final Group rootGroup = new Group(0, false);
    private Frame frame;

    /** A group of the slot table: its key, remembered slots, child groups and, for a node group, its node. */
    private static final class Group {
        final int key;
        final boolean isNode;
        final ArrayList<Object> slots = new ArrayList<>();
        final ArrayList<Group> children = new ArrayList<>();
        LayoutNode node;

        Group(int key, boolean isNode) {
            this.key = key;
            this.isNode = isNode;
        }
    }

    /** An open group: how far its slots and children have been visited, and where emitted nodes go. */
    private static final class Frame {
        final Group group;
        final Frame parent;
        final boolean inserting;
        final long keyHash;
        int slot;
        int child;
        ArrayList<LayoutNode> nodes;

        Frame(Group group, Frame parent, boolean inserting, long keyHash) {
            this.group = group;
            this.parent = parent;
            this.inserting = inserting;
            this.keyHash = keyHash;
        }
    }

    /** Runs content as the children of root, keeping the groups and slots of the previous run. */
    public void composeRoot(LayoutNode root, Runnable content) {
        Frame top = new Frame(rootGroup, null, rootGroup.children.isEmpty(), 0);
        top.nodes = new ArrayList<>();
        frame = top;
        inserting = top.inserting;
        compoundKeyHash = 0;
        try {
            content.run();
            if (frame != top) throw new IllegalStateException("Groups left open by the content");
            close(top);
            root.setChildren(top.nodes);
        } finally {
            frame = null;
        }
    }

    private void start(int key, boolean isNode) {
        Frame parent = frame;
        ArrayList<Group> siblings = parent.group.children;
        Group group = null;
        for (int i = parent.child; i < siblings.size(); i++) {
            Group candidate = siblings.get(i);
            if (candidate.key == key && candidate.isNode == isNode) {
                group = siblings.remove(i);
                break;
            }
        }
        boolean fresh = group == null;
        if (fresh) group = new Group(key, isNode);
        siblings.add(parent.child++, group);
        frame = new Frame(group, parent, fresh || parent.inserting, Long.rotateLeft(parent.keyHash, 3) ^ key);
        frame.nodes = isNode ? new ArrayList<>() : parent.nodes;
        inserting = frame.inserting;
        compoundKeyHash = frame.keyHash;
    }

    private static void close(Frame f) {
        ArrayList<Group> children = f.group.children;
        children.subList(f.child, children.size()).clear();
        ArrayList<Object> slots = f.group.slots;
        slots.subList(f.slot, slots.size()).clear();
    }

    private void end() {
        Frame f = frame;
        if (f.parent == null) throw new IllegalStateException("endGroup without a group");
        close(f);
        if (f.group.isNode) {
            if (f.group.node == null) throw new IllegalStateException("Node group without a node");
            f.group.node.setChildren(f.nodes);
        }
        frame = f.parent;
        inserting = frame.inserting;
        compoundKeyHash = frame.keyHash;
    }

    public void startRestartGroup(int key) {
        start(key, false);
    }

    public RestartScope endRestartGroup() {
        end();
        return new RestartScope();
    }

    public void startReplaceableGroup(int key) {
        start(key, false);
    }

    public void startReplaceGroup(int key) {
        start(key, false);
    }

    /** Closes the innermost group; true when it is a node group opened by startReusableNode. */
    public void endGroup(boolean isNode) {
        if (frame.group.isNode != isNode) throw new IllegalStateException("Unbalanced node group");
        end();
    }

    /** Content is always executed, so the skip path is never asked for. */
    public boolean shouldExecute(int forced, boolean changed) {
        return true;
    }

    /** Keeps the rest of the current group as it was, and its nodes where they were. */
    public void skipToGroupEnd() {
        Frame f = frame;
        for (int i = f.child; i < f.group.children.size(); i++) collectNodes(f.group.children.get(i), f.nodes);
        f.child = f.group.children.size();
        f.slot = f.group.slots.size();
    }

    private static void collectNodes(Group group, ArrayList<LayoutNode> into) {
        if (group.node != null) {
            into.add(group.node);
        } else {
            for (Group child : group.children) collectNodes(child, into);
        }
    }

    public Object rememberedValue() {
        Frame f = frame;
        if (f.slot < f.group.slots.size()) return f.group.slots.get(f.slot++);
        f.group.slots.add(SlotMarkers.EMPTY);
        f.slot++;
        return SlotMarkers.EMPTY;
    }

    public void updateRememberedValue(Object value) {
        frame.group.slots.set(frame.slot - 1, value);
    }

    /** True when value is not equal to the one this call site saw last time; the new one is kept. */
    public boolean changed(Object value) {
        Object last = rememberedValue();
        if (last != SlotMarkers.EMPTY && Objects.equals(last, value)) return false;
        updateRememberedValue(value);
        return true;
    }

    /** Like changed, by identity. */
    public boolean changedInstance(Object value) {
        Object last = rememberedValue();
        if (last != SlotMarkers.EMPTY && last == value) return false;
        updateRememberedValue(value);
        return true;
    }

    public Object consume(LocalKey key) {
        return locals.get(key);
    }

    public LocalMap currentLocalMap() {
        return locals;
    }

    public void startReusableNode() {
        start(NODE_KEY, true);
    }

    public void createNode(Session factory) {
        frame.group.node = (LayoutNode) factory.invoke();
        frame.parent.nodes.add(frame.group.node);
    }

    public void useNode() {
        if (frame.group.node == null) throw new IllegalStateException("No node to reuse");
        frame.parent.nodes.add(frame.group.node);
    }

    /** The node of the innermost open node group. */
    public LayoutNode currentNode() {
        return frame.group.node;
    }

    // Leaves and layouts for the app's own composables; ComposeHost shows each node as a plain view.

    /** Opens a layout node whose children sit in a row, a column or a box; close it with endGroup(true). */
    public LayoutNode startLayout(Object measurePolicy, UiModifier modifier) {
        LayoutNode node = startLeaf(LayoutNode.LAYOUT);
        node.measurePolicy = measurePolicy;
        node.modifier = modifier;
        return node;
    }

    private LayoutNode startLeaf(int viewKind) {
        startReusableNode();
        if (inserting) {
            createNode(LayoutNode.FACTORY);
        } else {
            useNode();
        }
        LayoutNode node = currentNode();
        node.viewKind = viewKind;
        node.keyHash = Long.hashCode(compoundKeyHash);
        node.localMap = locals;
        return node;
    }

    public void text(String text, TextStyle style, long color, UiModifier modifier) {
        LayoutNode node = startLeaf(LayoutNode.TEXT);
        node.text = text;
        node.style = style;
        node.color = color;
        node.modifier = modifier;
        endGroup(true);
    }

    public void button(String label, Runnable onClick, boolean enabled, UiModifier modifier) {
        LayoutNode node = startLeaf(LayoutNode.BUTTON);
        node.text = label;
        node.onClick = onClick;
        node.enabled = enabled;
        node.modifier = modifier;
        endGroup(true);
    }

    /** A labelled checkbox (asSwitch false) or switch; onChange gets the state the user asks for. */
    public void toggle(String label, boolean checked, Consumer<Boolean> onChange, boolean asSwitch, boolean enabled) {
        LayoutNode node = startLeaf(asSwitch ? LayoutNode.SWITCH : LayoutNode.CHECKBOX);
        node.text = label;
        node.checked = checked;
        node.onCheck = onChange;
        node.enabled = enabled;
        endGroup(true);
    }

    public void textField(String value, Consumer<String> onChange, String hint, boolean secret, boolean enabled) {
        LayoutNode node = startLeaf(LayoutNode.FIELD);
        node.text = value;
        node.onText = onChange;
        node.hint = hint;
        node.secret = secret;
        node.enabled = enabled;
        endGroup(true);
    }
}
