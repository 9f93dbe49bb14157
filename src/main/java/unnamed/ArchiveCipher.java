package unnamed;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Phone archives: MAGIC, a 16-byte salt, a 12-byte IV, then AES-256-GCM of the content with a
 * 128-bit tag; magic and salt are authenticated as AAD. The key comes from the passphrase through
 * PBKDF2-HMAC-SHA256.
 */
public final class ArchiveCipher {
    public static final byte[] MAGIC = {'N', 'V', 'R', 'N', 'A', 'R', 'C', '1'};
    private static final int ITERATIONS = 210_000;
    private static final SecureRandom random = new SecureRandom();

    public static SecretKey deriveKey(byte[] salt, char[] passphrase) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(passphrase, salt, ITERATIONS, 256);
        try {
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return new SecretKeySpec(key, "AES");
        } finally {
            spec.clearPassword();
        }
    }

    public static byte[] encrypt(byte[] content, char[] passphrase) throws GeneralSecurityException {
        byte[] header = new byte[MAGIC.length + 16];
        System.arraycopy(MAGIC, 0, header, 0, MAGIC.length);
        byte[] salt = new byte[16];
        byte[] iv = new byte[12];
        random.nextBytes(salt);
        random.nextBytes(iv);
        System.arraycopy(salt, 0, header, MAGIC.length, 16);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(salt, passphrase), new GCMParameterSpec(128, iv));
        cipher.updateAAD(header);
        byte[] sealed = cipher.doFinal(content);
        byte[] archive = new byte[header.length + 12 + sealed.length];
        System.arraycopy(header, 0, archive, 0, header.length);
        System.arraycopy(iv, 0, archive, header.length, 12);
        System.arraycopy(sealed, 0, archive, header.length + 12, sealed.length);
        return archive;
    }
}
