// Stands in for Kotlin's Function0 under the shrunk build's name.
package unnamed;

public interface NoArgFunction extends kotlin.jvm.functions.Function0<Object> {
}
