package app.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stream Guard for Closed Streams.
 *
 * This OutputStream discards all data written to it and throws an
 * IOException on write or flush once close has been called.
 */

public class ClosedStreamGuard extends OutputStream {

    /** OutputStream is closed */
    private boolean closed = false;

    /** throws the IOException reporting that the stream is closed */
    private void throwIfClosed() throws IOException {
        // Always throws; it is only called once closed is set.
        throw new IOException("This OutputStream has been closed");
    }

    /** {@inheritDoc} */
    @Override
    public void close() {
        // Closing again has no further effect and never throws.
        closed = true;
    }

    /** {@inheritDoc} */
    @Override
    public void flush() throws IOException {
        if(closed) throwIfClosed();
    }

    /** {@inheritDoc} */
    @Override
    public void write(byte[] bytes) throws IOException {
        if(closed) throwIfClosed();
    }

    /** {@inheritDoc} */
    @Override
    public void write(byte[] bytes, int start, int len) throws IOException {
        // Before close, every write is a no-op that discards the data.
        if(closed) throwIfClosed();
    }

    /** {@inheritDoc} */
    @Override
    public void write(int i) throws IOException {
        if(closed) throwIfClosed();
    }
}
