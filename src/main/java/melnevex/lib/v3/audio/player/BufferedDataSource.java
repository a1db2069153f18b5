/*
 * Serves reads from an upstream DataSource but holds each read back until an AudioBuffer reports
 * enough written bytes to cover it, asking a WriteListener for more data meanwhile. The bytes
 * themselves come from the upstream stream opened in open; the buffer's written count only decides
 * when a read may go ahead.
 */
package melnevex.lib.v3.audio.player;

import android.os.SystemClock;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;

import app.support.TaggedLog;

public class BufferedDataSource implements DataSource {
    /**
     * Written count at which the next writeFile request fires; each time it is passed, it moves up
     * to the current written count.
     */
    private int triggerOffset = 0;
    private long readPosition = 0;
    private DataSource upstream;
    private DataSourceInputStream currentSource;
    private AudioBuffer buffer;
    private WriteListener writeListener;

    public BufferedDataSource(DataSource upStream, AudioBuffer buffer) {
        this.upstream = upStream;
        this.buffer = buffer;
    }

    @Override
    public long open(DataSpec k) throws IOException {
        currentSource =  new DataSourceInputStream(upstream, k);
        readPosition = k.position;
        return -1;
    }

    @Override
    public void close() throws IOException {
        upstream.close();
    }

    @Override
    public synchronized int read(byte[] bytes, int offset, int readLength) throws IOException {
        com.google.android.exoplayer.util.Assertions.checkState(currentSource != null);
        // wait until the buffer holds the requested range
        while((readPosition + readLength) > buffer.getWritten() ){
            TaggedLog.debug("Lyu.exoTest","outBound");
            if(writeListener != null){
                TaggedLog.debug("Lyu.exoTest","writeFile from out data ");
                writeListener.writeFile();
            }
            // Polls every three seconds and asks for another write on each pass.
            SystemClock.sleep(3000);
        }
        // Example: readPosition 0, readLength 4096, 10000 bytes written and trigger 0. Since 4096
        // exceeds 0, the trigger moves to 10000 and one write is requested. Later reads stay quiet
        // until readPosition plus length passes 10000.
        if((readPosition + readLength) > triggerOffset){
            TaggedLog.debug("Lyu.exoTest","offset+readLength  "+offset+readLength);
            TaggedLog.debug("Lyu.exoTest","outBound_Trigger "+triggerOffset);
            triggerOffset = buffer.getWritten();
            TaggedLog.debug("Lyu.exoTest","outBound_Trigger new "+triggerOffset);
            if(writeListener != null){
                TaggedLog.debug("Lyu.exoTest","writeFile ");
                writeListener.writeFile();
                SystemClock.sleep(3000);
            }
        }
        int bytesRead = currentSource.read( bytes, offset, readLength);
        // Only positive counts advance readPosition, so an end-of-input -1 leaves it unchanged.
        if(bytesRead > 0){
            readPosition += bytesRead;
        }
        return bytesRead;
    }

    public void setWriteListener(WriteListener listener){
        this.writeListener = listener;
    }

    public interface WriteListener{
        void writeFile();
    }
}
