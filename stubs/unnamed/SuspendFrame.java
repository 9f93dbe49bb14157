// Stands in for a Kotlin continuation under a renamed name.
package unnamed;

import kotlin.coroutines.Continuation;

public interface SuspendFrame extends Continuation<Object> {
}
