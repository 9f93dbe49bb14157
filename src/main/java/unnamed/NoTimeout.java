package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * Every setter ignores its value and returns this, so no timeout is ever recorded.
 */
public final class NoTimeout extends Timeout {
    @Override
    public final void clear() {
    }

    @Override
    public final Timeout deadline(long j, TimeUnit timeUnit) {
        timeUnit.getClass();
        return this;
    }

    @Override
    public final Timeout timeout(long j) {
        return this;
    }
}
