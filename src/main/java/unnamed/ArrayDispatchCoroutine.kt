/*
 * A three-argument suspend lambda: invoke builds a fresh instance that carries the invoker and the
 * array, then starts it. The first resume scans the array once and passes the chosen Effect to the
 * invoker, with this object as the continuation. The `resumed` flag splits resume into that first
 * run and a later re-entry that only rethrows a failed result.
 */
package unnamed

// Emits to `invoker` the first entry of `items` that is not Effects.NONE,
// or Effects.NONE when every entry is NONE.
class ArrayDispatchCoroutine(
    arity: Int,
    completion: Continuation?
) : SuspendLambda(arity, completion), (Any?, Any?, Any?) -> Any? {
    var resumed = false
    var invoker: SuspendInvoker? = null
    var items: Array<Any?>? = null

    override fun invoke(invokerArg: Any?, itemsArg: Any?, completionArg: Any?): Any? {
        val invoker = invokerArg as SuspendInvoker
        val items = itemsArg as Array<Any?>
        val completion = completionArg as Continuation
        // Each call gets a new instance with arity 3, so invoke never reads or changes the fields
        // of the object it is called on.
        val coroutine = ArrayDispatchCoroutine(3, completion)
        coroutine.invoker = invoker
        coroutine.items = items
        return coroutine.resume(Unit)
    }

    override fun resume(value: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        if (!resumed) {
            ResultChecks.throwOnFailure(value)
            val current = invoker
            val chain = items as Array<Effect>

            var accumulated: Effect? = null
            for (effect in chain) {
                // The scan stops at the first non-NONE entry, so for [NONE, a, b] the result is a.
                // An empty array leaves accumulated null.
                if (effect != Effects.NONE) {
                    accumulated = effect
                    break
                }
            }

            val result = accumulated ?: Effects.NONE
            // This is set before the invoker runs. If the invoker suspends and later resumes this
            // continuation, resume then takes the else branch and does not scan again.
            resumed = true
            if (current!!.invoke(result, this) == suspended) {
                return suspended
            }
        } else {
            ResultChecks.throwOnFailure(value)
        }

        return Unit
    }
}
