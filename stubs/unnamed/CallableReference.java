// Stand-in for Kotlin's FunctionReferenceImpl (a function reference bound to a receiver) under the first commit's name:
// equal to another reference to the same function of an equal receiver.
package unnamed;

import java.util.Objects;

public abstract class CallableReference {
    protected final Object receiver;
    private final Class owner;
    private final String name;
    private final String signature;

    public CallableReference(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CallableReference)) return false;
        CallableReference that = (CallableReference) other;
        return owner.equals(that.owner) && name.equals(that.name) && signature.equals(that.signature) && Objects.equals(receiver, that.receiver);
    }

    @Override
    public int hashCode() {
        return (owner.hashCode() * 31 + name.hashCode()) * 31 + signature.hashCode();
    }
}
