// Stands in for Compose's text style: a size in sp and a weight.
package unnamed;

public final class TextStyle {
    public final float sizeSp;
    public final boolean bold;

    public TextStyle(float sizeSp, boolean bold) {
        this.sizeSp = sizeSp;
        this.bold = bold;
    }
}
