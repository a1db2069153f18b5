package app.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream written with a repeating-key XOR (as DeviceCrypto.xorEncode does), undoing the
 * XOR byte by byte as it reads.
 */
public class KeyedInputStream extends FilterInputStream {

    private final byte[] key;
    private long position;

    public KeyedInputStream(InputStream in, String key) {
        super(in);
        this.key = key.getBytes();
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b == -1) {
            return -1;
        }
        return (b ^ key[(int) (position++ % key.length)]) & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int read = super.read(buffer, offset, count);
        for (int i = 0; i < read; i++) {
            buffer[offset + i] ^= key[(int) (position++ % key.length)];
        }
        return read;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        position += skipped;
        return skipped;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
