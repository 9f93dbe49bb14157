// Stand-in for Kotlin's runtime type checks and collection helpers under the first commit's merged name.
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class CollectionUtils2 {
    /** Throws ClassCastException unless value is a function of that arity, as Kotlin's cast to a function type. */
    public static void ensureArity(int arity, Object value) {
        kotlin.jvm.internal.TypeIntrinsics.beforeCheckcastToFunctionOfArity(value, arity);
    }

    /** A fixed-size list over the items. */
    public static <T> List<T> listOf(T[] items) {
        return Arrays.asList(items);
    }

    /** Compose's LaunchedEffect with two keys. */
    public static void LaunchedEffect(Object first, Object second, PairFunction block, Composer composer) {
        LaunchedEffects.launchedEffect(first, second, block, composer);
    }
}
