package melnevex.lib.util.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns seed bytes into an AES key of the wanted length: the seed's SHA-256 digest, cut to length.
 */
public class AesHelper {

    public static byte[] toKeyBytes(byte[] seed, int length) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed);
        byte[] key = new byte[length];
        System.arraycopy(digest, 0, key, 0, Math.min(length, digest.length));
        return key;
    }
}
