// Stand-in for kotlinx.coroutines' Dispatchers under the first commit's name.
package unnamed;

public final class Dispatchers {
    public static final Dispatcher DEFAULT = new Dispatcher(kotlinx.coroutines.Dispatchers.getDefault());
}
