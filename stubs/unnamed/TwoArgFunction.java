// Stands in for Kotlin's Function2 under the shrunk build's name.
package unnamed;

public interface TwoArgFunction extends PairFunction {
    Object invoke(Object first, Object second);
}
