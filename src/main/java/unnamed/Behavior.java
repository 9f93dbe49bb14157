/*
 * Declares a priority-taking asynchronous compute method, an active flag, float scaling, and
 * sticky and dismissible flags that default to true.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface Behavior {
    default boolean isSticky() {
        return true;
    }

    default boolean isDismissible() {
        return true;
    }

    Object compute(MutatePriority mode, Function2 block, Continuation continuation);

    boolean isActive();

    float scale(float f);
}
