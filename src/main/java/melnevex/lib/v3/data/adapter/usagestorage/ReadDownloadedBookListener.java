/*
 * Callbacks reporting UI preparation, total size, and the read list of downloaded usage items.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import java.util.List;

public interface ReadDownloadedBookListener {

	void onPrepareUI();

	void onFinishReadData(final long totalSize);

	void onFinishReadDownloadUsageItem( List<UsageItemTarget> downloadedUsageItemArray);
}
