/*
 * Callbacks from the decrypt thread: decrypted chunks in order, then error, completion or stop.
 */
package melnevex.lib.audio.download;

public interface DecryptListener {
	void onError();

	void onData(byte[] outputByte);

	void onComplete();

	void onStop();
}
