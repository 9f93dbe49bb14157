// Stand-in for Kotlin's runtime type checks under the first commit's merged name.
package unnamed;

public final class CollectionUtils2 {
    /** Throws ClassCastException unless value is a function of that arity, as Kotlin's cast to a function type. */
    public static void ensureArity(int arity, Object value) {
        kotlin.jvm.internal.TypeIntrinsics.beforeCheckcastToFunctionOfArity(value, arity);
    }
}
