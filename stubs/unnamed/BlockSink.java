// Stand-in for a Kotlin function type that the first commit uses under this name.
package unnamed;

/**
 * Kotlin's three-argument function (raw, as function references implement it); the first commit calls it invoke
 * or apply. Implement one of the two.
 */
public interface BlockSink extends kotlin.jvm.functions.Function3 {
    @Override
    default Object invoke(Object first, Object second, Object third) {
        return apply(first, second, third);
    }

    default Object apply(Object first, Object second, Object third) {
        return invoke(first, second, third);
    }
}
