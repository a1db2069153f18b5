package melnevex.lib;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream wrapper that really skips .
 */
public class FullySkippingInputStream extends FilterInputStream {
    
    public FullySkippingInputStream(InputStream in) {
        super(in);
    }

    /**
     * Keeps skipping until n bytes are passed or the stream ends, so callers get fewer than n only
     * at end of stream.
     */
    @Override
    public long skip(long n) throws IOException {
        long skipped=0L;
        while (skipped<n) {
            long skip=in.skip(n-skipped);
            // A zero skip is ambiguous, so one byte is read to tell a stall from end of stream; a
            // read of -1 returns the partial count.
            if (skip==0L) {
                if (read()>=0)skip=1L;
                else return skipped;
            }
            skipped+=skip;
        }
        return skipped;
    }
}
