/*
 * Fixed-size byte array that write fills from front to back. getWritten reports how many bytes are
 * in, so readers can tell how far the data reaches.
 */
package melnevex.lib.v3.audio.player;

import app.support.TaggedLog;

public class AudioBuffer {
    private byte[] data;
    private int position;

    public AudioBuffer(int capacity){
        TaggedLog.debug("LYu.Audio.Input","create data");
        data = new byte[capacity];
        position = 0;
    }

    public synchronized void write(byte[] sample){
        for(byte b : sample){
            // If a sample is longer than the space left, ArrayIndexOutOfBoundsException is thrown
            // after the bytes that fit have been stored.
            data[position] = b;
            position++;
        }
    }

    public byte[] getData(){
        return data;
    }

    public int getWritten() {
        return position;
    }

    public int getCapacity(){
        return data.length;
    }
}
