/*
 * Callback that receives a byte buffer plus a flag saying whether this buffer is the last one.
 */
package melnevex.lib.download;

public interface ByteCallback {

	void onData(byte[] buffer, boolean lastData);

}
