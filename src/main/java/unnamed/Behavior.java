package unnamed;

public interface Behavior {
    /**
     * Both flags default to true; implementations override them to change that.
     */
    default boolean isSticky() {
        return true;
    }

    default boolean isDismissible() {
        return true;
    }

    Object compute(xt0 mode, i block, rp continuation);

    boolean isActive();

    float scale(float f);
}
