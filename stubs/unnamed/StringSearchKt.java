// Stand-in for kotlin.text's string helpers (StringsKt), which the first commit uses under this name.
package unnamed;

public final class StringSearchKt {
    public static CharSequence trim(String text) {
        return text.strip();
    }

    public static boolean isBlank(CharSequence text) {
        return text.toString().isBlank();
    }
}
