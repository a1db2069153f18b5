/*
 * Receives loading, prepared, finished and failure events for an audiobook, plus a play check.
 */
package melnevex.lib.audio.download;

public interface AudioBookCallback {
	void onLoading(AudioBook audioBook);

	void onFailed(int error);

	void onFinished(AudioBook audioBook);

	 void onPrepared(AudioBook audioBook);

	boolean canPlay();
}
