/*
 * One-method callback that CoverQueue calls when its last active download finishes.
 */
package melnevex.lib.download;

public interface CompletionListener {

	public void onComplete();
}
