// Stand-in for the continuation a Compose scroll is called with, under the short name Behavior uses.
package unnamed;

public interface rp extends kotlin.coroutines.Continuation<Object> {
}
