/*
 * Declares what a tab host must provide to its pages: loading and refresh state, titles and swipe
 * control, messages and alerts, navigation to details, web pages and content types, and
 * notifications about sign-out, data and audio changes; the tab fragments pass it unchanged to the
 * pages they create.
 */
package melnevex.libv3.ui.base.tabs;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.libv3.download.callback.MagazineActions;

public interface TabCallbacks {

	/**
	 * The two tab modes, grouped by the TabMode annotation so lint can check int values against
	 * them; source retention means nothing of the annotation is kept after compilation.
	 */
	int MODE_NORMAL 	= 0;
	int MODE_SELECTED 	= 1;
	
	@IntDef ({MODE_NORMAL, MODE_SELECTED})
	@Retention(RetentionPolicy.SOURCE)
	@interface TabMode {}
	
	MagazineActions getTabState();
	
	void setLoading(boolean isLoading);
	void setRefreshing(boolean isRefreshing);

	void refreshAll();
	void reloadData();
	
	void setTitle(String title);
	void setSwipeEnabled(boolean enabled, boolean isRefreshing);
	void setPlaybackState(boolean visible, boolean isPlaying);
	
	void onSignOut();
	void onTabsLoaded();
	void onDataRestored();
	void onSearchClicked();
	void onBackPressed();
	void onItemUpdated(int position, Object data);
	void onAudioItemChanged(int position, String contentName, String coverImage, AudioBookInfo2 audioInfo);
	
	void showEmptyState();
	void showMessage(String msg);
	void showAlert(String title, String message);
	void showLoginPrompt();
	void selectTab(int index);
	
	String getSourceName();
	String getCurrentUserId();
	
	void openDetail(String contentId, String contentType);
	void openWebPage(String contentName, String url);
	void openContentType(ContentType type);
}
