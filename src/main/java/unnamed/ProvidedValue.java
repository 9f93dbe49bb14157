/*
 * Carries a provided value together with its source, node and context. getValue returns null when
 * hasNoValue is set; otherwise it returns the stored value, which must then be non-null.
 */
package unnamed;

public final class ProvidedValue {
    public final Object value;
    public final ValueSource source;
    /**
     * The only field that is not final; every instance starts with it set to true.
     */
    public boolean pending;
    public final FlowCollector2 context;
    public final boolean required;
    public final boolean hasNoValue;
    public final NodeRef node;

    public ProvidedValue(ValueSource source, Object value, boolean hasNoValue, NodeRef node, FlowCollector2 context, boolean required) {
        this.source = source;
        this.hasNoValue = hasNoValue;
        this.node = node;
        this.context = context;
        this.required = required;
        this.value = value;
        pending = true;
    }

    public final Object getValue() {
        if (hasNoValue) {
            return null;
        }
        Object target = value;
        if (target != null) {
            return target;
        }
        // A null value without the hasNoValue flag is treated as a failure, and fail throws.
        Preconditions.fail("Unexpected form of a provided value");
        throw new kotlin.KotlinNothingValueException();
    }
}
