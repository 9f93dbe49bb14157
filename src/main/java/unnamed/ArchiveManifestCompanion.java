package unnamed;

public final class ArchiveManifestCompanion {
    public final Serializer serializer() {
        return ArchiveManifestSerializer.INSTANCE;
    }
}
