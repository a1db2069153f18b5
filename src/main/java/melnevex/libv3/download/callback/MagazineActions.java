package melnevex.libv3.download.callback;

import android.widget.BaseAdapter;

import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.libv3.servicemanager.ServiceObserveManager;

/**
 * Magazine download operations fetched through DownloadListenerHolder, so whatever implements them
 * is shared across screens.
 */
public interface MagazineActions {

    /**
     * onComplete is handed to the implementation, which decides when, or whether, to run it.
     */
    void downloadMagazine(MagazineInfo magazineInfo, Runnable onComplete);

    void cancelAllDownloads();

    void resumeDownload(ServiceObserveManager serviceObserver, String magazineId);

    boolean isDownloaded(MagazineInfo magazineInfo);

    void setDownloadState(MagazineInfo magazineInfo, int state);

    void setPageProgress(MagazineInfo magazineInfo, int percent);

    void removeMagazine(MagazineInfo magazineInfo);

    void refreshView(MagazineInfo magazineInfo, BaseAdapter magazineAdapter);

    boolean canDownload(MagazineInfo magazine, int permissionLevel);

    boolean isNetworkAvailable();

    /**
     * Opens the item of the given content type by its code.
     */
    void openMagazine(int contentType, String code, MagazineInfo magazine);

    void setDownloadFlag(MagazineInfo magazine, int state, boolean isCoverLoaded);

    void setPriority(MagazineInfo magazine, int priority);

    /**
     * Told when an item is tapped, before it opens; nothing to do by default.
     */
    default void onItemOpen() {
    }

    /**
     * Told when an explore gallery item is tapped; nothing to do by default.
     */
    default void onExploreItemClick() {
    }

}
