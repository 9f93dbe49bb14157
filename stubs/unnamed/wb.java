// Stands in for an atomic int under a short name.
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public class wb extends AtomicInteger {
    public wb(int value) {
        super(value);
    }
}
