package unnamed;

import java.util.List;

/**
 * One release of the signed image manifest: the product and devices it is for, what the screens
 * show (name, version, build, date), its image files and the flash steps. The install flow keeps
 * the release that matches this phone as its download request.
 */
public final class DownloadRequest {
    public String product;
    public List<String> devices;
    public String name;
    public String version;
    public String build;
    public String date;
    public List<ImageFile> files;
    public List<FlashStep> steps;

    /** The image file a flash or sideload step names. */
    public final ImageFile findImage(String name) {
        for (ImageFile file : files) {
            if (file.name.equals(name)) {
                return file;
            }
        }
        throw new java.util.NoSuchElementException(name);
    }

    /** The bytes of all image files together. */
    public final long totalSize() {
        long total = 0;
        for (ImageFile file : files) {
            total += file.size;
        }
        return total;
    }
}
