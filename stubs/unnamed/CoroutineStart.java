// Stand-in for kotlinx.coroutines' CoroutineStart under the first commit's name.
package unnamed;

public enum CoroutineStart {
    DEFAULT(kotlinx.coroutines.CoroutineStart.DEFAULT),
    UNDISPATCHED(kotlinx.coroutines.CoroutineStart.UNDISPATCHED);

    public final kotlinx.coroutines.CoroutineStart mode;

    CoroutineStart(kotlinx.coroutines.CoroutineStart mode) {
        this.mode = mode;
    }
}
