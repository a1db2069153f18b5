package melnevex.lib.download;

/**
 * Told by a queued download, with the slot or id it was given, when it has finished.
 */
public interface ProgressListener2 {
	void onProgress(int slot);
}
