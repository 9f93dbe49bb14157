// Stand-in for a library internal (Kotlin, Compose or kotlinx-datetime runtime) that the first commit uses under this name.
package unnamed;

public final class InstantValue {
    public static final InstantValue MIN = new InstantValue(0, -31557014167219200L);
    public static final InstantValue MAX = new InstantValue(999999999, 31556889864403199L);
    public final int nanos;
    public final long epochSeconds;

    public InstantValue(int nanos, long epochSeconds) {
        this.nanos = nanos;
        this.epochSeconds = epochSeconds;
    }
}
