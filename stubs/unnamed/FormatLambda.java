// Stands in for Kotlin's Function1 under the name the first commit gives value-change and format callbacks.
package unnamed;

public interface FormatLambda extends FlowCollector2 {
}
