package melnevex.lib.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the AES ciphers that protect a user's local files. The main key belongs to the user (it is
 * derived from the machine id the session sets), the alternate key is shared by all users of the
 * app on this device. Key and IV are derived, so a file written with one provider can be read by
 * another with the same machine id.
 */
public class CipherProvider {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String ALTERNATE_SEED = "melnevex.alternate";

    private String machineId = "";

    public void setMachineId(String machineId) {
        this.machineId = machineId == null ? "" : machineId;
    }

    public Cipher createEncryptor(boolean alternateKey) {
        return create(Cipher.ENCRYPT_MODE, alternateKey);
    }

    public Cipher createDecryptor(boolean alternateKey) {
        return create(Cipher.DECRYPT_MODE, alternateKey);
    }

    private Cipher create(int mode, boolean alternateKey) {
        String seed = alternateKey ? ALTERNATE_SEED : machineId;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES");
            IvParameterSpec iv = new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key, iv);
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot create cipher", e);
        }
    }
}
