package melnevex.lib;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a Base64 text with the cipher the server names (for example "AES" or "DES"), keyed by
 * the filter name: the key is the filter name's SHA-256 digest cut to the cipher's key length.
 */
public class TextCipher {

    private final String algorithm;
    private String filterName = "";

    public TextCipher(String algorithm) {
        this.algorithm = algorithm;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName == null ? "" : filterName;
    }

    public String decrypt(String message) throws Exception {
        String keyAlgorithm = algorithm.contains("/") ? algorithm.substring(0, algorithm.indexOf('/')) : algorithm;
        int keyLength = "DES".equalsIgnoreCase(keyAlgorithm) ? 8 : ("DESede".equalsIgnoreCase(keyAlgorithm) ? 24 : 16);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(filterName.getBytes("UTF-8"));
        byte[] key = new byte[keyLength];
        for (int i = 0; i < keyLength; i++) {
            key[i] = digest[i % digest.length];
        }
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, keyAlgorithm));
        byte[] plain = cipher.doFinal(Base64.decode(message, Base64.DEFAULT));
        return new String(plain, "UTF-8");
    }
}
