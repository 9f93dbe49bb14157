// Stand-in for the suspend block a Compose scroll runs (a two-argument function) under the short name Behavior uses.
package unnamed;

public interface i extends kotlin.jvm.functions.Function2<Object, Object, Object> {
}
