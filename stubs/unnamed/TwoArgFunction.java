// Stands in for Kotlin's Function2 under a renamed name.
package unnamed;

public interface TwoArgFunction extends PairFunction {
    Object invoke(Object first, Object second);
}
