// Stand-in for kotlinx.coroutines' unboxState under the first commit's name; JobImpl keeps no boxed states.
package unnamed;

public final class JobStates {
    public static Object unboxState(Object state) {
        return state;
    }
}
