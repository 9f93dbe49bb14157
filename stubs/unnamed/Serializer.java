// Stand-in for kotlinx.serialization's KSerializer under the name BooleanSerializer and ManifestCompanion use.
package unnamed;

public interface Serializer extends TypeProvider, DeserializationStrategy {
}
