// Stands in for Compose's MutableState as a result holder MultiTaskLambda's id 12 clears.
package unnamed;

public interface TransformResult {
    Object getValue();

    void setValue(Object value);
}
