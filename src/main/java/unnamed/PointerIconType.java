/*
 * A value type for a pointer icon identified by a numeric type. Two icons are equal only when they
 * are of exactly this class and have the same type, and the hash code is the type itself.
 */
package unnamed;

public final class PointerIconType implements PointerIconSpec {
    public final short type;

    public PointerIconType(int type) {
        // The int is narrowed to short, so values outside the short range wrap: 65537 becomes 1
        // and then equals an icon built with 1.
        this.type = (short)type;
    }

    @Override
    public final String toString() {
        return "AndroidPointerIcon(type=" + type + ")";
    }

    @Override
    public final int hashCode() {
        return type;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            Class otherClass;
            if (other != null) {
                otherClass = other.getClass();
            } else {
                otherClass = null;
            }

            if (!PointerIconType.class.equals(otherClass)) {
                return false;
            } else {
                other.getClass();
                PointerIconType icon = (PointerIconType)other;
                if (type != icon.type) {
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            return true;
        }
    }
}
