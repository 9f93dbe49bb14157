// Stand-in for kotlinx.coroutines' Job as the first commit's SlotHolder keeps it; it wraps the real one.
package unnamed;

import kotlinx.coroutines.Job;

public final class Token {
    public final Job job;

    public Token(Job job) {
        this.job = job;
    }
}
