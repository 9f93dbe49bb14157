package unnamed;

/**
 * Mutable holder pairing a source slot with a target group.
 */
public final class SlotPair {
    public Slot from;
    public Group to;
}
