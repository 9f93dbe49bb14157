// Stands in for Compose's TextLayoutResult: the laid-out text.
package unnamed;

public final class TextStore {
    public final String text;

    public TextStore(String text) {
        this.text = text;
    }
}
