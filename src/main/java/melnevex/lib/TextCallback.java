package melnevex.lib;

/**
 * Notifies when text loading for a URL starts and finishes.
 */
public interface TextCallback {
	public void onStarted(String url);

	public void onFinished(String url);

}
