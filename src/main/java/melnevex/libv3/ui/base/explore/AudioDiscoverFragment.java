/*
 * Lists audio items in a grid on the explore screen. Items come from the catalog server page by
 * page or, in row mode, from the shared row list. loadPage either takes the row data at once or
 * sends the current item count as the offset with a page size of 30, then converts each returned
 * audio record to MagazineInfo before onDataLoaded. The scroll listener calls loadPage when the
 * grid shows its last item. The loading, endReached and lastLoadedCount fields from the base class
 * decide whether a scroll may fetch again. Sorting is done by the server and mirrored in the date
 * button's selected state.
 */
package melnevex.libv3.ui.base.explore;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaAudioCore;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaAudioInfo;
import melnevex.libv3.catalog.CatalogStore;
import melnevex.libv3.download.callback.MagazineActions;

public class AudioDiscoverFragment extends ExploreListFragment {
    private int rowPosition;
    private String linkUrl = "";

    /**
     * The values go into the arguments bundle so they survive fragment recreation; onCreate reads
     * them back, using row position 0 when it is absent.
     */
    public static AudioDiscoverFragment newInstance(int rowPosition, String linkUrl) {
        AudioDiscoverFragment result = new AudioDiscoverFragment();

        Bundle args = new Bundle();
        args.putString("link_url",linkUrl);
        args.putInt("row_position",rowPosition);

        result.setArguments(args);
        return result;
    }

    /**
     * Asks the data source for its network state and redraws the grid from the adapter. Any
     * exception from either call is ignored and the refresh is skipped.
     */
    private void refreshList() {
        try {
            dataSource.isNetworkAvailable();
            getAdapter().notifyDataSetChanged();
        } catch (Exception ignored) {

        }
    }
    @Override
    protected void onLocalFilterChanged() {
        super.onLocalFilterChanged();
        refreshList();
    }


    @Override
    public void setDataSource(MagazineActions dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    protected boolean loadPage() {
        progressBar.setVisibility(View.VISIBLE);
        // In row mode the data is used as is: it is loaded at once, endReached stops further
        // paging, and false tells the caller that no request was sent.
        if(shouldUseRowData() && rowPosition != 0) {
            onDataLoaded(magazineList.getList(), shouldUseRowData());
            loading = false;

            // Descending order leaves the date button unselected. Every other order selects it,
            // because contains with an empty string is true for any string.
            if(getSortOrder().contains(" desc")) {
                dateButton.setSelected(false);
            } else if(getSortOrder().contains("")) {
                dateButton.setSelected(true);
            }
            endReached = true;
            return false;
        }

        // Falls back to an empty country code when no catalog is selected or the catalog has no
        // code.
        String country = (CatalogStore.getInstance().getSelectedCatalog() != null &&
                CatalogStore.getInstance().getSelectedCatalog().getCountryCode() != null) ?
                CatalogStore.getInstance().getSelectedCatalog().getCountryCode():"";

        // The offset is the number of items already held, for example "60" after two full pages,
        // and 30 more are requested.
        getRequestService().requestMetaAudio2(AppConfig.getInstance().getDeviceId(),
                getSortIndex(), filterId, categoryId, getAllItems().size()+"","30",
                country, isMatureEnabled(), getSortOrder(), new ResultCallback<MetaAudioCore>() {
            @Override
            public void onRequestFailure(ErrorData errorData) {
                // On failure only the loading indicator is hidden.
                hideLoading();
            }

            @Override
            public void onRequestSuccess(MetaAudioCore metaAudioCore) {
                loading = false;
                if(getSortOrder().contains(" desc")) {
                    dateButton.setSelected(true);
                }

                List<MetaAudioInfo> bookInfoList = new ArrayList<>();
                bookInfoList.addAll(metaAudioCore.getData().getList());

                // An empty page marks the end of the list. If nothing has been shown yet, the
                // empty layout replaces the content.
                if(bookInfoList.isEmpty()) {
                    loading = false;
                    endReached = true;
                    progressBar.setVisibility(View.GONE);

                    if(displayedItems.size() == 0) {
                        contentLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                ArrayList<MagazineInfo> magazineInfoArrayList = new ArrayList<>();
                for (MetaAudioInfo metaAudioInfo: bookInfoList) {
                	magazineInfoArrayList.add(metaAudioInfo.toMagazineInfo());
  
                }

                onDataLoaded(magazineInfoArrayList, shouldUseRowData());

            }
        });

        // True means a request was sent and its result will arrive through the callback.
        return true;
    }

    @Override
    protected void updateSortButtons(boolean changeSort) {
        super.updateSortButtons(changeSort);

        // The date button is selected unless the sort was just changed.
        if(changeSort) {
            dateButton.setSelected(false);
        } else {
            dateButton.setSelected(true);
        }
    }

    @Override
    protected boolean hasSortOptions() {
        if(shouldUseRowData()) {
        }
        // Sort options are offered in every case, row mode included.
        return true;
    }

    @Override
    protected boolean sortsLocally() {
        return false;
    }

    /**
     * Row mode needs both an empty filter id and a non-zero row position, so row 0 always loads
     * from the server.
     */
    protected boolean shouldUseRowData() {
        if(filterId.isEmpty() && rowPosition != 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rowPosition = getArguments().getInt("row_position", 0);
        linkUrl = getArguments().getString("link_url");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        refreshList();
    }

    @Override
    protected String getLinkUrl() {
        // A null link from the arguments is replaced by an empty string, which is stored for later
        // calls.
        if(linkUrl == null)
            linkUrl = "";
        return linkUrl;
    }

    @Override
    protected ContentType getContentType() {
        return ContentType.AUDIO;
    }

    @Override
    protected void onBeforeOpen() {
        super.onBeforeOpen();
        refreshList();
    }

    @Override
    protected void initViews() {
        super.initViews();
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging stops for good once endReached is set, and waits while loading is true.
                if (endReached) {
                    return;
                }

                if (loading) {
                    return;
                }

                // A load starts when the last visible position reaches the item count; for
                // example, first item 20 plus 10 visible equals 30 items. lastLoadedCount keeps
                // the same count from starting a second load while the grid stays at the bottom.
                int lastLast = firstVisibleItem + visibleItemCount;
                if (lastLast == totalItemCount && lastLoadedCount != lastLast) {
                    // Now your listView has hit the bottom
                    lastLoadedCount = lastLast;
                    loadPage();
                }
            }
        });
    }
}
