package unnamed;

import java.io.File;
import java.io.InputStream;
import kotlin.jvm.functions.Function0;

/**
 * One class for several roles, chosen by kind or by the constructor that built it. Kind 0, built
 * with a folder, is the install flow's image store: each release gets its own folder under the
 * images root, holding its image files under their manifest names. Kind 24 is the connect callback
 * of a WebSocket: it learns whether the handshake for request succeeded and tells webSocket's listener.
 * Kind 1, built with the drive client and the items database, is the phone's backup client.
 */
public final class ClientHelper implements FailureListener {
    public final byte kind;
    public File imagesRoot;
    public Object webSocket;
    public Object request;
    public JmapRepository drive;
    public ItemDatabase items;

    public ClientHelper(byte kind) {
        this.kind = kind;
    }

    public ClientHelper(File imagesRoot) {
        this((byte) 0);
        this.imagesRoot = imagesRoot;
    }

    public ClientHelper(JmapRepository drive, ItemDatabase items) {
        this((byte) 1);
        this.drive = drive;
        this.items = items;
    }

    /** Sends the item's file to the drive under its path and records the node id; blocks until done. */
    public final void upload(String subject, BackupItem item, Function0<? extends InputStream> openStream) {
        PhoneUploadKt.upload(drive, items, subject, item, openStream);
    }

    public final File getImagesRoot() {
        return imagesRoot;
    }

    /** The release's folder, named from product, version and build. */
    public final File getCacheFile(DownloadRequest request) {
        String folder = request.product + "-" + request.version + "-" + request.build;
        return new File(imagesRoot, folder.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    public final File getFileFor(DownloadRequest request, ImageFile file) {
        return new File(getCacheFile(request), file.name);
    }

    /** True when every image file of the release is stored with its full size. */
    public final boolean areAllFilesCached(DownloadRequest request) {
        for (ImageFile file : request.files) {
            if (getFileFor(request, file).length() != file.size) {
                return false;
            }
        }
        return true;
    }

    public void onResponse(okhttp3.Response response) {
        SocketState socket = (SocketState) webSocket;
        socket.listener.onOpen(socket, response);
    }

    @Override
    public void onFailed(java.io.IOException failure) {
        onFailure(failure, null);
    }

    public void onFailure(Throwable e, okhttp3.Response response) {
        ((SocketState) webSocket).fail(e, response);
    }
}
