// Stand-in for OkHttp's TaskRunner under its own name: each queue runs its tasks one at a time, in order.
package unnamed;

import java.util.concurrent.Executor;

public final class TaskRunner {
    public static final TaskRunner INSTANCE = new TaskRunner();

    public Executor newQueue() {
        return new Executor() {
            public synchronized void execute(Runnable task) {
                task.run();
            }
        };
    }
}
