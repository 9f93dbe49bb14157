// Stand-in for Kotlin's FunctionReferenceImpl (a function reference bound to a receiver) under the first commit's name.
package unnamed;

public abstract class CallableReference extends kotlin.jvm.internal.FunctionReferenceImpl {
    public CallableReference(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
