package unnamed;

import kotlin.Unit;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

/**
 * The content of a decrypted phone archive as SignedArchiveLoader reads it: its format and when it
 * was made. Keys this class does not read are skipped.
 */
public final class ArchiveManifest {
    public static final ArchiveManifestCompanion Companion = new ArchiveManifestCompanion();
    public static final Json json = JsonKt.Json(Json.Default, builder -> {
        builder.setIgnoreUnknownKeys(true);
        return Unit.INSTANCE;
    });
    public String format;
    public String createdAt;
}
