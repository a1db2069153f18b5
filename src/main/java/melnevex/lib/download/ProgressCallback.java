/*
 * Callback interface reporting an integer progress value through onProgress.
 */
package melnevex.lib.download;

public interface ProgressCallback {
	 void onProgress(int progress);
}
