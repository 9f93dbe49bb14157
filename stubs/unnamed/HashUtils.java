// Stand-in for the hashCode and toString helpers Kotlin data classes call, under the name the first commit uses.
package unnamed;

public final class HashUtils {
    /** (hash + the text's hash, 0 for null) * factor */
    public static int mixString(int hash, int factor, String text) {
        return (hash + (text == null ? 0 : text.hashCode())) * factor;
    }

    public static StringBuilder startBuilder(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth);
    }

    /** One hashCode step for a Boolean field: (result + the field hash) * multiplier. */
    public static int mixBoolean(int result, int multiplier, boolean value) {
        return (result + Boolean.hashCode(value)) * multiplier;
    }
}
