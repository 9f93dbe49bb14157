// Stand-in for kotlinx.coroutines' CompletedExceptionally job state under the first commit's name.
package unnamed;

public final class CompletedExceptionally {
    public final Throwable cause;

    public CompletedExceptionally(Throwable cause) {
        this.cause = cause;
    }
}
