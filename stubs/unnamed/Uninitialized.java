// Stand-in for kotlinx.coroutines' NULL symbol (no value yet) under the first commit's name.
package unnamed;

public final class Uninitialized {
    public static final Uninitialized INSTANCE = new Uninitialized();
}
