/*
 * Lists book items in a grid on the explore screen. In row mode it uses the shared row list;
 * otherwise it fetches pages of 30 from the catalog server, using the number of items already held
 * as the offset. Returned book records are converted to MagazineInfo and passed to onDataLoaded.
 * The scroll listener sets loading before calling loadPage, and every callback clears it again, so
 * only one request is pending at a time. endReached stops paging after an empty page or in row
 * mode.
 */
package melnevex.libv3.ui.base.explore;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaBookCore;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaBookInfo;
import melnevex.libv3.catalog.CatalogStore;

public class BookDiscoverFragment extends ExploreListFragment {
    private int rowPosition;
    private String linkUrl = "";

    /**
     * The values go into the arguments bundle so they survive fragment recreation; onCreate reads
     * them back, using row position 0 when it is absent.
     */
    public static BookDiscoverFragment newInstance(int rowPosition, String linkUrl) {
        BookDiscoverFragment result = new BookDiscoverFragment();

        Bundle args = new Bundle();
        args.putString("link_url",linkUrl);
        args.putInt("row_position",rowPosition);

        result.setArguments(args);
        return result;
    }
    @Override
    protected boolean loadPage() {
    	progressBar.setVisibility(View.VISIBLE);
    	// In row mode the data is used as is and paging ends. This branch leaves loading
    	// unchanged, and false tells the caller that no request was sent.
    	if(shouldUseRowData() && rowPosition != 0) {
    	    onDataLoaded(magazineList.getList(), shouldUseRowData());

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

        // The offset is the number of items already held, for example "30" after one full page.
        getRequestService().requestMetaBook2(AppConfig.getInstance().getDeviceId(),
                getSortIndex(), filterId, categoryId, getAllItems().size()+"","30",
                country, isMatureEnabled(), getSortOrder(), new ResultCallback<MetaBookCore>() {
            @Override
            public void onRequestFailure(ErrorData errorData) {
                // Resetting loading and lastLoadedCount on failure lets the next scroll to the
                // bottom retry at the same item count.
                loading = false;
                lastLoadedCount = -1;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(MetaBookCore metaBookCore) {
                if(getSortOrder().contains(" desc")) {
                    dateButton.setSelected(true);
                }

                List<MetaBookInfo> bookInfoList = metaBookCore.getData().getList();

                // An empty page ends paging. If nothing has been shown yet, the empty layout
                // replaces the content.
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
                for (MetaBookInfo bookInfo: bookInfoList) {
                	magazineInfoArrayList.add(bookInfo.toMagazineInfo());
                }

                onDataLoaded(magazineInfoArrayList, shouldUseRowData());
                // Cleared only after the new items are handed to onDataLoaded.
                loading = false;
            }
        });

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
    protected boolean hasSortOptions() {
        // Sort options are offered in every case, row mode included.
        if(shouldUseRowData()) {
        }
        return true;
    }

    @Override
    protected boolean sortsLocally() {
        return false;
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
        return ContentType.BOOK;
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
                if (endReached) {
                    return;
                }

                if (loading) {
                    return;
                }

                // A load starts when the last visible position reaches the item count, for example
                // 20 plus 10 visible out of 30 items. lastLoadedCount keeps that same count from
                // starting a second load.
                int lastLast = firstVisibleItem + visibleItemCount;
                if (lastLast == totalItemCount && lastLoadedCount != lastLast) {
                    // Now your listView has hit the bottom
                    lastLoadedCount = lastLast;
                    // Set before loadPage so later scroll events are ignored until a callback
                    // clears it.
                    loading = true;
                    loadPage();
                }
            }
        });
    }
}
