/*
 * Wraps another ExoPlayer DataSource so that every byte read from it passes through an AES
 * decrypting cipher built from the supplied key. open builds a fresh cipher and wraps the upstream
 * in a CipherInputStream for the requested DataSpec. read pulls decrypted bytes from that stream.
 * close drops the stream and closes the upstream, so open must come before any read.
 */
package melnevex.lib.v3.audio.player;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptingDataSource implements DataSource {
    private final DataSource upstream;
    private final byte[] key;
    private CipherInputStream cipherStream;


    public AesDecryptingDataSource(DataSource upstream, byte[] key) {
        this.upstream = upstream;
        this.key = key;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException(e);
        }
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
        cipherStream = new CipherInputStream(new DataSourceInputStream(upstream, dataSpec), cipher);
        // Returning -1 tells the caller that the length is unknown, because it is never derived
        // from the upstream here.
        return -1;
    }

    @Override
    public void close() throws IOException {
        cipherStream = null;
        upstream.close();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        com.google.android.exoplayer.util.Assertions.checkState(cipherStream != null);
        int bytesRead = cipherStream.read(buffer, offset, readLength);
        // Any negative count from the cipher stream is reported as -1, the end-of-input value that
        // DataSource callers expect.
        return bytesRead < 0 ? -1 : bytesRead;
    }

}
