// Stands in for Kotlin's Function2 under the name ScreenLambda gives a composable label and a launched effect's block.
package unnamed;

public interface PairFunction {
    Object invoke(Object first, Object second);
}
