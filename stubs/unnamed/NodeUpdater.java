// Stands in for Compose's Updater and the changed-flags helper of its restart scopes.
package unnamed;

public final class NodeUpdater {
    /** Applies setter to the node of the innermost open node group. */
    public static void set(BinaryLambda setter, Composer composer, Object value) {
        setter.invoke(composer.currentNode(), value);
    }

    /** The key hash is already on the node through set; nothing is left to apply. */
    public static void updateKeyHash(Composer composer) {
    }

    /** Flags for a group composed again: each argument that was "different" (0b10) is now "same" (0b01). */
    public static int changedFlags(int flags) {
        int lowBits = flags & 0x12492492;
        int highBits = flags & 0x24924924;
        return (flags & ~(0x12492492 | 0x24924924)) | lowBits | (highBits >> 1) | ((lowBits << 1) & highBits);
    }
}
