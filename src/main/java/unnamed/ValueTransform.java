/*
 * Declares a plain value transform together with an apply that takes a TransformScope and a
 * continuation.
 */
package unnamed;

public interface ValueTransform {
    Object transform(Object value);

    Object apply(TransformScope scope, Object continuation);
}
