package unnamed;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * equals tolerates null in all three fields, but hashCode dereferences format and releases. Those
 * two must therefore be non-null before hashing.
 */
public final class ImageManifest {
    public static final ManifestCompanion Companion = new ManifestCompanion();
    /**
     * Only the third slot holds an entry, created lazily in publication mode; the first two are
     * null.
     */
    public static final LazyRef[] lazyEntries = {null, null, LazyFactory.create(LazyMode.PUBLICATION, new Session((byte) 19))};
    public String format;

    public String issuedAt;
    public List releases;

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ImageManifest)) return false;
        ImageManifest imageManifest = (ImageManifest) obj;
        if (!Intrinsics.areEqual(this.format, imageManifest.format)) return false;
        if (!Intrinsics.areEqual(this.issuedAt, imageManifest.issuedAt)) return false;
        if (!Intrinsics.areEqual(this.releases, imageManifest.releases)) return false;
        return true;
    }

    public final int hashCode() {
        int hashCode = this.format.hashCode() * 31;
        String str = this.issuedAt;
        return this.releases.hashCode() + HashUtils.mixString(hashCode, 31, str);
    }

    public final String toString() {
        String str = this.format;
        String str2 = this.issuedAt;
        List list = this.releases;
        StringBuilder q = HashUtils.startBuilder("ImageManifest(format=", str, ", issuedAt=", str2, ", releases=");
        q.append(list);
        q.append(")");
        return q.toString();
    }
}
