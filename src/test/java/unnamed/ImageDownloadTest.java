/*
 * Runs FileDownloadCoroutine end to end against a local ImageServer and checks both the store's
 * files and the requests the server records. The store is a ClientHelper rooted in a temporary
 * folder. Each test builds images with image(), groups them with release() and may seed a .part
 * file with part(). It then calls download(), which blocks until the coroutine finishes or throws.
 * The listener records every reported byte count in progress, so tests can check its order and its
 * last value.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import standin.ImageServer;

/** FileDownloadCoroutine against the stand-in image server, through the image store of ClientHelper. */
public class ImageDownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ImageServer server;
    private ClientHelper store;
    private final List<Long> progress = new ArrayList<>();
    /**
     * Only the done count is kept; the total argument is not used.
     */
    private final ProgressListener listener = new ProgressListener((byte) 0) {
        @Override
        public Unit invoke(Object done, Object total) {
            progress.add((Long) done);
            return Unit.INSTANCE;
        }
    };

    @Before
    public void start() throws IOException {
        server = new ImageServer();
        store = new ClientHelper(folder.getRoot());
    }

    @After
    public void stop() {
        server.close();
    }

    static String sha256(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    /**
     * Seeding Random with the size makes the body repeatable, and the ImageFile gets the body's
     * exact size and SHA-256 hex, so it verifies unless a test changes it.
     */
    private ImageFile image(String name, int size) throws Exception {
        byte[] body = new byte[size];
        new Random(size).nextBytes(body);
        server.files.put("/images/" + name, body);
        ImageFile file = new ImageFile();
        file.name = name;
        file.size = size;
        file.digest = sha256(body);
        file.url = server.url("/images/" + name);
        return file;
    }

    private static DownloadRequest release(ImageFile... files) {
        DownloadRequest request = new DownloadRequest();
        request.product = "fp5";
        request.version = "2.0";
        request.build = "NV.2.0.1";
        request.files = Arrays.asList(files);
        return request;
    }

    private void download(DownloadRequest request) throws Exception {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new FileDownloadCoroutine(store, request, listener, null));
    }

    private File part(DownloadRequest request, String name, byte[] bytes) throws IOException {
        // The part sits in the same per-request cache directory the download uses, named after the
        // file with a .part suffix.
        File dir = store.getCacheFile(request);
        dir.mkdirs();
        return Files.write(new File(dir, name + ".part").toPath(), bytes).toFile();
    }

    @Test
    public void downloadsEachFileWithProgressAndClearsOlderReleases() throws Exception {
        // A directory named like an earlier release of the same product; the download is expected
        // to remove it.
        File older = new File(folder.getRoot(), "fp5-1.0-NV.1.0");
        assertTrue(new File(older, "boot.img").mkdirs());
        DownloadRequest request = release(image("boot.img", 300_000), image("super.img", 700_000));
        assertFalse(store.areAllFilesCached(request));
        download(request);
        assertTrue(store.areAllFilesCached(request));
        assertArrayEquals(server.files.get("/images/super.img"), Files.readAllBytes(store.getFileFor(request, request.files.get(1)).toPath()));
        assertFalse(older.exists());
        // 300,000 + 700,000 bytes give a last report of 1,000,000, and the counts must never go
        // down across both files.
        assertEquals(1_000_000L, (long) progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i) >= progress.get(i - 1));
        // A second run finds everything stored and asks for nothing.
        server.requests.clear();
        download(request);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aPartIsResumedWithARangeRequest() throws Exception {
        ImageFile file = image("boot.img", 300_000);
        DownloadRequest request = release(file);
        // Seeds the first 100,000 bytes of the real image, so the only request should ask for
        // bytes=100000- and the first count should already exceed the seeded length.
        part(request, "boot.img", Arrays.copyOf(server.files.get("/images/boot.img"), 100_000));
        download(request);
        assertEquals(List.of("/images/boot.img bytes=100000-"), server.requests);
        assertTrue(store.areAllFilesCached(request));
        assertTrue(progress.get(0) > 100_000L);
        // A part that already holds the whole file asks for nothing more and is stored.
        server.requests.clear();
        ImageFile whole = image("vbmeta.img", 1000);
        DownloadRequest complete = release(whole);
        part(complete, "vbmeta.img", server.files.get("/images/vbmeta.img"));
        download(complete);
        assertTrue(server.requests.isEmpty());
        assertTrue(store.areAllFilesCached(complete));
    }

    @Test
    public void aWholeAnswerStartsTheFileOver() throws Exception {
        // The server now ignores Range and sends the whole body, even though the request below
        // still starts at offset 100,000.
        server.acceptRanges = false;
        ImageFile file = image("boot.img", 300_000);
        DownloadRequest request = release(file);
        // Bytes that are no prefix of the image: kept, they would fail the digest.
        part(request, "boot.img", new byte[100_000]);
        download(request);
        assertEquals(List.of("/images/boot.img bytes=100000-"), server.requests);
        // The stored file equals the image, so the whole answer replaced the zero bytes instead of
        // being appended to them.
        assertArrayEquals(server.files.get("/images/boot.img"), Files.readAllBytes(store.getFileFor(request, file).toPath()));
    }

    @Test
    public void aDigestOrSizeMismatchDeletesThePartAndFails() throws Exception {
        ImageFile wrongDigest = image("boot.img", 1000);
        // The digest of a single zero byte cannot match the 1000 random bytes served, and the
        // second file claims 2000 bytes but receives 1000.
        wrongDigest.digest = sha256(new byte[1]);
        ImageFile wrongSize = image("vbmeta.img", 1000);
        wrongSize.size = 2000;
        for (ImageFile file : List.of(wrongDigest, wrongSize)) {
            DownloadRequest request = release(file);
            IOException failure = assertThrows(IOException.class, () -> download(request));
            assertEquals(file.name + " failed verification", failure.getMessage());
            // Neither the part nor a finished file may remain after a failed check.
            assertFalse(new File(store.getCacheFile(request), file.name + ".part").exists());
            assertFalse(store.getFileFor(request, file).exists());
        }
    }

    @Test
    public void tooLittleSpaceFailsBeforeAnyRequest() throws Exception {
        ImageFile file = image("super.img", 10);
        // A size equal to all usable space in the folder is expected to fail the space check
        // before any request is sent.
        file.size = folder.getRoot().getUsableSpace();
        assertThrows(InsufficientSpaceException.class, () -> download(release(file)));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aPlainHttpUrlIsRefused() throws Exception {
        ImageFile file = image("boot.img", 1000);
        // Same host and path over plain http; the download must refuse it with this message
        // without contacting the server.
        file.url = "http://" + ImageServer.HOST + "/images/boot.img";
        IOException failure = assertThrows(IOException.class, () -> download(release(file)));
        assertEquals("Insecure redirect", failure.getMessage());
        assertTrue(server.requests.isEmpty());
    }
}
