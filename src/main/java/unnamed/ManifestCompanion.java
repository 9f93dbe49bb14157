/*
 * Returns the shared ManifestSerializer instance as this type's serializer.
 */
package unnamed;

public final class ManifestCompanion {
    public final Serializer serializer() {
        return ManifestSerializer.INSTANCE;
    }
}
