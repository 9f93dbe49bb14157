// Stands in for a Kotlin continuation under the shrunk build's name.
package unnamed;

import kotlin.coroutines.Continuation;

public interface SuspendFrame extends Continuation<Object> {
}
