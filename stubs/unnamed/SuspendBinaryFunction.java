// Stand-in for a Kotlin function type that the first commit uses under this name.
package unnamed;

/** Kotlin's two-argument function (a suspend lambda of one argument takes its continuation second). */
public interface SuspendBinaryFunction extends kotlin.jvm.functions.Function2<Object, Object, Object> {
}
