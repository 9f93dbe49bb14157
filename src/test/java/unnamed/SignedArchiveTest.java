/*
 * Calls SignedArchiveLoader from Java through runBlocking. Mode 2 decrypts an archive made by
 * ArchiveCipher.encrypt with a passphrase and returns its parsed manifest. Mode 1 checks a
 * manifest against a Base64 Ed25519 signature. MANIFEST is shared by the signature test and by the
 * parsing test, which decodes it directly with ManifestVerifier's Json.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.Serializable;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.serialization.SerializationException;
import org.junit.Test;

/** SignedArchiveLoader's manifest check (mode 1) and archive decryption (mode 2). */
public class SignedArchiveTest {
    /**
     * One release with a single file of size 3 and a 64-hex-digit digest, followed by a getvar
     * step and a flash step; the size field is required, as the last test shows.
     */
    static final String MANIFEST = "{\"format\":\"novarion-os-images/v2\",\"issuedAt\":\"2026-01-01T00:00:00Z\",\"releases\":[{"
            + "\"product\":\"fp5\",\"devices\":[\"FP5\"],\"name\":\"Novarion OS\",\"version\":\"2.0\",\"build\":\"NV.2.0.1\","
            + "\"date\":\"2026-01-01\",\"files\":[{\"name\":\"boot.img\",\"size\":3,\"digest\":\"" + "ab".repeat(32) + "\","
            + "\"url\":\"https://os.cloudhost.example/images/boot.img\"}],\"steps\":[{\"type\":\"getvar\",\"variable\":\"product\","
            + "\"values\":[\"fp5\"]},{\"type\":\"flash\",\"partition\":\"boot_a\",\"file\":\"boot.img\"}]}]}";

    private static Object load(byte[] data, Serializable input, int mode) throws InterruptedException {
        // The loader is passed as the coroutine body, so its result or exception comes back from
        // runBlocking.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new SignedArchiveLoader(data, input, null, (byte) mode));
    }

    @Test
    public void anArchiveOpensWithItsPassphraseOnly() throws Exception {
        byte[] archive = ArchiveCipher.encrypt(("{\"format\":\"novarion-phone-archive/v1\",\"createdAt\":\"2026-01-01T00:00:00Z\","
                + "\"contacts\":[]}").getBytes(UTF_8), "correct horse".toCharArray());
        ArchiveManifest manifest = (ArchiveManifest) load(archive, "correct horse".toCharArray(), 2);
        assertEquals("novarion-phone-archive/v1", manifest.format);
        assertEquals("2026-01-01T00:00:00Z", manifest.createdAt);
        // A passphrase that differs by one character fails as WrongPasswordException, not as a
        // parse error.
        assertThrows(WrongPasswordException.class, () -> load(archive, "correct horse!".toCharArray(), 2));
        // The salt is authenticated with the magic: a changed header is refused too.
        byte[] changed = archive.clone();
        // Flips the byte three past the magic; the loader reports this the same way as a wrong
        // passphrase.
        changed[ArchiveCipher.MAGIC.length + 3] ^= 1;
        assertThrows(WrongPasswordException.class, () -> load(changed, "correct horse".toCharArray(), 2));
        // Breaking the first byte of the magic gives a different exception type and message from a
        // wrong passphrase.
        changed[0] ^= 1;
        assertEquals("Not a Novarion archive",
                assertThrows(IllegalStateException.class, () -> load(changed, "correct horse".toCharArray(), 2)).getMessage());
    }

    @Test
    public void anArchiveOfAnotherFormatIsRefusedAfterDecryption() throws Exception {
        // Decryption succeeds here, so it is the format check on the decoded JSON that refuses the
        // archive.
        byte[] archive = ArchiveCipher.encrypt("{\"format\":\"novarion-phone-archive/v2\"}".getBytes(UTF_8), "pass".toCharArray());
        assertEquals("Unknown archive format",
                assertThrows(IllegalStateException.class, () -> load(archive, "pass".toCharArray(), 2)).getMessage());
    }

    @Test
    public void aManifestNotSignedByTheImageKeyIsRefused() throws Exception {
        byte[] manifest = MANIFEST.getBytes(UTF_8);
        Signature signer = Signature.getInstance("Ed25519");
        // A valid signature from a freshly generated key: it is well formed but made with the
        // wrong key, so the result is Invalid manifest signature.
        signer.initSign(KeyPairGenerator.getInstance("Ed25519").generateKeyPair().getPrivate());
        signer.update(manifest);
        String forged = Base64.getEncoder().encodeToString(signer.sign());
        assertEquals("Invalid manifest signature", assertThrows(AdbException.class, () -> load(manifest, forged, 1)).getMessage());
        // Text that is not Base64, 63 decoded bytes (an Ed25519 signature is 64) and an empty
        // string each get the Malformed signature message instead.
        for (String malformed : List.of("not a signature", Base64.getEncoder().encodeToString(new byte[63]), "")) {
            assertEquals("Malformed signature", assertThrows(AdbException.class, () -> load(manifest, malformed, 1)).getMessage());
        }
    }

    @Test
    public void theManifestReadsReleasesFilesAndSteps() {
        ImageManifest manifest = (ImageManifest) ManifestVerifier.json.decodeFromString(
                (DeserializationStrategy) ImageManifest.Companion.serializer(), MANIFEST);
        DownloadRequest release = (DownloadRequest) manifest.releases.get(0);
        assertEquals("NV.2.0.1", release.build);
        // With one file of size 3, totalSize is 3.
        assertEquals(3L, release.totalSize());
        assertEquals("https://os.cloudhost.example/images/boot.img", release.files.get(0).url);
        FlashStep getvar = release.steps.get(0);
        assertEquals(List.of("fp5"), getvar.values);
        assertTrue(ManifestVerifier.digestPattern.matches(release.files.get(0).digest));
        // The flash step has no values in the JSON and decodes to an empty list.
        assertEquals(List.of(), release.steps.get(1).values);
        // Removing the size field makes decoding throw, so size has no default.
        assertThrows(SerializationException.class, () -> ManifestVerifier.json.decodeFromString(
                (DeserializationStrategy) ImageManifest.Companion.serializer(), MANIFEST.replace("\"size\":3,", "")));
    }
}
