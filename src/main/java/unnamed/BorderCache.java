package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * Every field starts null, and any of them may stay null.
 */
public final class BorderCache {
    public DrawCanvas canvas = null;
    public DrawScopeImpl canvasDrawScope = null;
    public BitmapImage imageBitmap = null;
    public DrawPath borderPath = null;

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BorderCache)) return false;
        BorderCache borderCache = (BorderCache) obj;
        if (!Intrinsics.areEqual(this.imageBitmap, borderCache.imageBitmap)) return false;
        if (!Intrinsics.areEqual(this.canvas, borderCache.canvas)) return false;
        if (!Intrinsics.areEqual(this.canvasDrawScope, borderCache.canvasDrawScope)) return false;
        if (!Intrinsics.areEqual(this.borderPath, borderCache.borderPath)) return false;
        return true;
    }

    /**
     * Hash order matches the field order used in equals. Null fields count as 0, so an all-null
     * cache hashes to 0, matching any other all-null cache as equals requires.
     */
    public final int hashCode() {
        BitmapImage image = this.imageBitmap;
        int hashCode = (image == null ? 0 : image.hashCode()) * 31;
        DrawCanvas drawCanvas = this.canvas;
        int hashCode2 = (hashCode + (drawCanvas == null ? 0 : drawCanvas.hashCode())) * 31;
        DrawScopeImpl drawScope = this.canvasDrawScope;
        int hashCode3 = (hashCode2 + (drawScope == null ? 0 : drawScope.hashCode())) * 31;
        DrawPath path = this.borderPath;
        return hashCode3 + (path != null ? path.hashCode() : 0);
    }

    public final String toString() {
        BitmapImage image = this.imageBitmap;
        DrawCanvas drawCanvas = this.canvas;
        DrawScopeImpl drawScope = this.canvasDrawScope;
        DrawPath path = this.borderPath;

        return "BorderCache(imageBitmap=" + image + ", canvas=" + drawCanvas + ", canvasDrawScope=" + drawScope + ", borderPath=" + path + ")";
    }
}
