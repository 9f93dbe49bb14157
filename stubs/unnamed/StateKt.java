// Stands in for Compose's state factory functions.
package unnamed;

public final class StateKt {
    public static MutableValue mutableStateOf(Object value) {
        return new MutableValue(value);
    }
}
