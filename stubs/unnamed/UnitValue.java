// Stand-in for a Kotlin coroutine runtime internal that the first commit uses under this name.
package unnamed;

public final class UnitValue {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;
}
