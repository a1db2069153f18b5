/*
 * Callback interface that is handed a CoverDownloader through its onSubscription method.
 */
package melnevex.lib.download;

public interface CoverSubscriptionCallback {
	void onSubscription(CoverDownloader cover);
}
