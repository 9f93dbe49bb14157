// Stands in for Compose's size modifiers.
package unnamed;

public final class Sizing {
    public static final WidthFill fillMaxWidth = new WidthFill();
}
