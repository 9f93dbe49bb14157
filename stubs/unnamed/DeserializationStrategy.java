// Stand-in for kotlinx.serialization's DeserializationStrategy under the name SignedArchiveLoader casts to.
package unnamed;

public interface DeserializationStrategy extends kotlinx.serialization.DeserializationStrategy<Object> {
}
