// Stand-in for Kotlin's String.startsWith(prefix, ignoreCase) under a renamed name.
package unnamed;

public final class StringMatching {
    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }
}
