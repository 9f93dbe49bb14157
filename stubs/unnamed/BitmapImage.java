// Stands in for Compose's ImageBitmap; only its identity is used.
package unnamed;

public final class BitmapImage {
}
