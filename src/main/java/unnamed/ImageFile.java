package unnamed;

/**
 * One image file of a release: its name in the image folder, its size in bytes, its SHA-256 digest
 * as 64 lowercase hex digits, and the HTTPS URL it is downloaded from.
 */
public final class ImageFile {
    public String name;
    public long size;
    public String digest;
    public String url;
}
