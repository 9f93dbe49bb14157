// Stand-in for okio's Timeout as the Timeout type the first commit declares; it drives a real okio.Timeout.
package unnamed;

import java.util.concurrent.TimeUnit;

public final class IoTimeout extends Timeout {
    public final okio.Timeout timeout;

    public IoTimeout(okio.Timeout timeout) {
        this.timeout = timeout;
    }

    @Override
    public void clear() {
        timeout.clearTimeout();
        timeout.clearDeadline();
    }

    @Override
    public Timeout deadline(long duration, TimeUnit unit) {
        timeout.deadline(duration, unit);
        return this;
    }

    @Override
    public Timeout timeout(long nanos) {
        timeout.timeout(nanos, TimeUnit.NANOSECONDS);
        return this;
    }
}
