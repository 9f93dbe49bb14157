// Stand-in for kotlin.text.Regex, which the first commit uses under this name.
package unnamed;

import java.util.regex.Pattern;

public final class NamePattern {
    private final Pattern pattern;

    public NamePattern(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    /** True when the whole input matches. */
    public boolean matches(CharSequence input) {
        return pattern.matcher(input).matches();
    }
}
