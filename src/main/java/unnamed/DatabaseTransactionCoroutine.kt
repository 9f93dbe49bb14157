/*
 * A two-argument suspend lambda: invoke builds a copy through create and starts it. resume builds
 * one TransactionBlock from the fields and hands it to database.t along with useTransaction, using
 * this object as the continuation. If t suspends, the later resume finds `resumed` set, rethrows
 * any failure and returns the delivered value.
 */
package unnamed

import androidx.work.impl.WorkDatabase

// Suspend lambda that runs a TransactionBlock against `database` and returns its result.
class DatabaseTransactionCoroutine(
    completion: Continuation?,
    val downstream: FlowCollector2,
    val database: WorkDatabase,
    val useTransaction: Boolean,
    val flag: Boolean
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    var resumed = false

    override fun invoke(receiverArg: Any?, completionArg: Any?): Any? {
        val receiver = receiverArg as kotlinx.coroutines.CoroutineScope
        return (create(completionArg as Continuation, receiver) as DatabaseTransactionCoroutine).resume(Unit)
    }

    override fun create(completion: Continuation, value: Any?): Continuation =
        DatabaseTransactionCoroutine(completion, downstream, database, useTransaction, flag)

    override fun resume(value: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        if (resumed) {
            ResultChecks.throwOnFailure(value)
            return value
        }
        ResultChecks.throwOnFailure(value)

        // TransactionBlock takes `flag` before `useTransaction`, which is the reverse of this
        // class's constructor order.
        val block = TransactionBlock(null, downstream, database, flag, useTransaction)
        // This is set before t runs, so a resumption after suspension takes the early-return path.
        resumed = true
        val result = database.t(useTransaction, block, this)
        if (result == suspended) {
            return suspended
        }
        return result
    }
}
