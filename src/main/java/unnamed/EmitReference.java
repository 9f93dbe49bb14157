/*
 * Function reference that makes SuspendInvoker.emit callable as a three-argument Function3 that
 * passes the value and the continuation straight through.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function3;

public final class EmitReference extends FunctionReferenceBase implements Function3 {
    public EmitReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object receiver, Object value, Object continuation) {
        // The receiver must be a SuspendInvoker and the third argument a Continuation, or the
        // casts throw ClassCastException.
        return ((SuspendInvoker) receiver).emit(value, (Continuation) continuation);
    }

    /**
     * Shared instance with arity 3, one for each of receiver, value and continuation.
     */
    public static final EmitReference EMIT = new EmitReference(3, SuspendInvoker.class, "emit",
            "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0);
}
