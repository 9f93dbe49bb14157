// Stand-in for Kotlin's Lambda base class under the first commit's name.
package unnamed;

public abstract class LambdaBase implements kotlin.Function<Object>, java.io.Serializable {
}
