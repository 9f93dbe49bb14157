// Stand-in for kotlin.Lazy, which the first commit uses under this name.
package unnamed;

public interface LazyRef extends kotlin.Lazy<Object> {
}
