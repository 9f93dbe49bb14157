// Stand-in for a library internal (Kotlin, Compose or kotlinx-datetime runtime) that the first commit uses under this name.
package unnamed;

public abstract class ArrayBuilderBase {
    public abstract void ensureCapacity(int capacity);

    public abstract Object toByteArray();

    public abstract int getSize();
}
