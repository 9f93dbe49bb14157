// Stand-in for a library internal (Kotlin, Compose or kotlinx-datetime runtime) that the first commit uses under this name.
package unnamed;

import java.util.concurrent.TimeUnit;

public abstract class Timeout {
    public abstract void clear();

    public abstract Timeout deadline(long duration, TimeUnit unit);

    public abstract Timeout timeout(long nanos);
}
