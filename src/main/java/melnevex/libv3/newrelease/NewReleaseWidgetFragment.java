/*
 * Shows new-release widget items in a grid, with sort options and paging that the server defines.
 * loadBooks or loadMagazines fetches a root widget whose subwidgets each stand for one sort.
 * showAvailableSorts records their ids and shows the matching buttons, storeResult keeps the
 * response, and refreshSort picks the default sort. applyBookSort builds a cache label and widget
 * id, then loadWidgetById fetches that widget's items into pendingItems and rebuilds the grid.
 * Scrolling to the end calls loadMoreItems with the shown count as an offset and appends 48-item
 * pages, with isDirty limiting this to one page request at a time.
 */
package melnevex.libv3.newrelease;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import app.config.AppFeatureFlags.CachePolicy;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.baseclass.SortableListFragment;
import melnevex.libv3.ui.feature.book.FeatureBookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoItem;
import melnevex.libv3.utilities.DeepLinkHandler;

public class NewReleaseWidgetFragment extends SortableListFragment<WidgetInfo> {

    /**
     * Last root widget response, kept by storeResult and read by applyDefaultSort for its default
     * sort and first subwidget title. It stays null until a root load succeeds, and inside those
     * callbacks the listener parameters of the same name hide it.
     */
    private WidgetRequestResult widgetResult;

    /**
     * Each prefix below is joined with a subwidget id in applyBookSort to form sortLabel, which
     * fills the per-sort key field and extends the cache key in loadWidgetById.
     */
    public NewReleaseWidgetFragment(int layout, TabCallbacks callbacks) {
        super(layout, callbacks);
        //Key prefixes for each sort order
        sortPageDefault = "newrelease_" + "default";
        sortPageRank = "newrelease_" + "rank";
        sortPageInvertRank = "newrelease_" + "invertrank";
        sortPageDate = "newrelease_" + "date";
        sortPageInvertDate = "newrelease_" + "invertdate";
        sortPagePrice = "newrelease_" + "price";
        sortPageInvertPrice = "newrelease_" + "invertprice";
        sortPageTitle = "newrelease_" + "title";
        sortPageInvertTitle = "newrelease_" + "inverttitle";
    }

    /**
     * Matches the root widget's subwidgets by title and stores each matching id in a field reused
     * for that sort: Default in currentQuery, Rank in searchText, Date in categoryId, Price in
     * subtitle and Title in authorName. It also makes the matching button visible, and Default and
     * Rank both reveal sortButton1. Titles that match none are ignored, and for a repeated title
     * the last entry wins.
     */
    private void showAvailableSorts(List<WidgetInfo> sortList) {
        for (int sort = 0; sort < sortList.size(); ++sort) {
            if ("Default".equals(sortList.get(sort).getTitle())) {
                currentQuery = sortList.get(sort).getId();
                sortButton1.setVisibility(View.VISIBLE);
                continue;
            }
            if ("Rank".equals(sortList.get(sort).getTitle())) {
                searchText = sortList.get(sort).getId();
                sortButton1.setVisibility(View.VISIBLE);
                continue;
            }
            if ("Date".equals(sortList.get(sort).getTitle())) {
                categoryId = sortList.get(sort).getId();
                sortButton2.setVisibility(View.VISIBLE);
                continue;
            }
            if ("Price".equals(sortList.get(sort).getTitle())) {
                subtitle = sortList.get(sort).getId();
                sortButton3.setVisibility(View.VISIBLE);
                continue;
            }
            if ("Title".equals(sortList.get(sort).getTitle())) {
                authorName = sortList.get(sort).getId();
                sortButton4.setVisibility(View.VISIBLE);
            }
        }
        // The filter row is shown only when the list has two or more entries, counted whether or
        // not their titles matched above.
        if (sortList.size() > 1) {
            filterLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the items of one sort's subwidget and swaps them into the grid. currentFilter keeps
     * the id so that loadMoreItems pages through the same widget. The cache key ends in sortLabel,
     * which applyBookSort sets before calling here, so each sort direction caches apart, e.g. the
     * prefix plus "newrelease_rank12".
     */
    private void loadWidgetById(String theId) {
        SpringAndroidSpiceRequest request =
                ObServiceContext.getInstance().requestGetWidgetByID(theId);

        currentFilter = theId;
        spiceManager.execute(request,
                "key_v3_melnevex_get_by_widget" + sortLabel,
                CachePolicy.Expiry.DEFAULT,
                new RequestListener<WidgetRequestResult>() {
                    // A failed fetch leaves pendingItems and the grid as they were.
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult widgetResult) {
                        cancelLoading();
                        // Clearing hasRequested before startRefresh means a later success skips
                        // the refresh until the flag is set again.
                        if (hasRequested) {
                            hasRequested = false;
                            startRefresh();
                        }

                        // The new list replaces the old one outright, and paging later calls
                        // addAll on this same list, so the list must accept additions.
                        pendingItems = widgetResult.getResult().getSubListSubwidgets();
                        isDataLoaded = true;
                        setupGrid();
                    }
                });

    }

    /**
     * Builds a fresh adapter and fresh listeners on every call, and each reads the pendingItems
     * field at use time. Replacing the field and notifying therefore refreshes the grid. Views are
     * recycled through convertView, which must already be a FeatureBookItemView.
     */
    private void setupGrid() {
        GridView paperView = (GridView) rootView.findViewById(R.id.grid_view);
        paperView.setAdapter(adapter =
                new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
                    @Override
                    public int getCount() {
                        if (pendingItems == null) {
                            return 0;
                        }
                        return pendingItems.size();
                    }
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        FeatureBookItemView itemView  =
                                (FeatureBookItemView)
                                        (convertView == null
                                                ? new FeatureBookItemView(getActivity(), spiceManager, contentLoader, contentType) : convertView);
                        itemView.setInfo
                                (new WidgetInfoItem(pendingItems.get(position), contentType));
                        return itemView;
                    }
                });
        paperView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeepLinkHandler.openWidgets(pendingItems.get(position).getLinkUrl(), pendingItems, position, getActivity(),
                        spiceManager, contentType, pendingItems.get(position).isMatureContent());
            }
        });
        FragmentTabs.getInstance()
                .addScrollListener(paperView, new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        // Example: first visible 40 and 8 visible with 48 in total gives lastItem
                        // 48, equal to the total, so loadMoreItems(48, 48) asks for items starting
                        // at offset 48.
                        int lastItem = firstVisibleItem + visibleItemCount;
                        // Without this check, an empty grid (0 equal to 0) would request a page on
                        // every scroll callback.
                        if (lastItem == 0) {
                            return;
                        }
                        if (lastItem == totalItemCount) {
                            // isDirty guards paging: only one page request runs at a time.
                            // loadMoreItems clears the flag once a non-empty page arrives, and
                            // applyBookSort clears it for a newly chosen sort.
                            if (isDirty) {
                                return;
                            }
                            isDirty = true;
                            loadMoreItems(totalItemCount, 48);
                        }
                    }
                });
    }

    /**
     * Returns true only when the response has a result and that result has a non-null subwidget
     * list, and an empty list still counts. Any exception while reading, such as a null response,
     * gives false instead of reaching the caller.
     */
    private boolean hasSubWidgets(WidgetRequestResult widgetResult) {
        try {
            if (widgetResult.getResult() == null) {
                return false;
            }
            if (widgetResult.getResult().getSubListSubwidgets() == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Here pageIndex is the number of items already shown, used as an offset, and the caller fixes
     * pageSize at 48. The request carries no cache key.
     */
    private void loadMoreItems(int pageIndex, int pageSize) {
        SpringAndroidSpiceRequest request =
                ObServiceContext.getInstance().requestGetSubWidgetInfo(
                        currentFilter,
                        pageIndex,
                        pageSize);
        spiceManager.execute(request, new RequestListener<SubWidgetRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
            @Override
            public void onRequestSuccess(SubWidgetRequestResult subWidgetRequestResult) {
                // An empty page returns without clearing isDirty, so scrolling to the end requests
                // nothing more until applyBookSort runs again.
                if (subWidgetRequestResult.getResult().size() == 0) {
                    return;
                } else {
                    // Each page is appended to the list the adapter reads and is then handed to
                    // setWidgetList.
                    pendingItems.addAll(subWidgetRequestResult.getResult());
                    setWidgetList(pendingItems);
                    isDirty = false;
                }
            }
        });
    }

    @Override
    protected void onRootLayoutCreated() {
        //Do nothing
    }

    /**
     * Chooses the starting sort from the server's default sort name. An empty name falls back to
     * the first subwidget's title, and a null or unknown name lands on mode 0. Example: default ""
     * with a first subwidget titled "Price" gives applyBookSort(3).
     */
    private void applyDefaultSort() {
        String toApplySort = widgetResult.getResult().getDefaultSort();
        if (toApplySort != null && toApplySort.isEmpty()) {
            toApplySort = widgetResult.getResult().getSubListSubwidgets().get(0).getTitle();
        }

        if ("Date".equals(toApplySort)) {
            applyBookSort(2);
        } else if ("Rank".equals(toApplySort)) {
            applyBookSort(1);
        } else if ("Price".equals(toApplySort)) {
            applyBookSort(3);
        } else if ("Title".equals(toApplySort)) {
            applyBookSort(4);
        } else {
            applyBookSort(0);
        }

        // updateSortButtons runs even when applyBookSort has returned early for an empty list.
        updateSortButtons();
    }

    /**
     * Modes 0 to 4 load the subwidget id that showAvailableSorts stored for Default, Rank, Date,
     * Price and Title. Modes 5 to 8 reuse the Rank, Date, Price and Title ids with ".desc"
     * appended for the reverse order. Example: Date id "7" in mode 6 sends "7.desc" and sets
     * sortLabel to "newrelease_invertdate7.desc".
     */
    @Override
    protected void applyBookSort(int sortMode) {

        // With no stored subwidgets there is nothing to sort by, and sortMode keeps its old value.
        if(allItems.isEmpty()) {
            return;
        }

        this.sortMode = sortMode;

        switch (sortMode) {
            case 0:
                String theQuery = currentQuery;
                // sortLabel must be set before loadWidgetById, because that method reads it to
                // build the cache key.
                sortLabel = sortPageDefault + theQuery;
                keyDefault = sortLabel;
                loadWidgetById(theQuery);
                break;
            case 1:
                String theRank = searchText;
                sortLabel = sortPageRank + theRank;
                keyRank = sortLabel;
                loadWidgetById(theRank);
                break;
            case 2:
                String theCat = categoryId;
                sortLabel = sortPageDate + theCat;
                keyDate = sortLabel;
                loadWidgetById(theCat);
                break;
            case 3:
                String theIdOfPrice = subtitle;
                sortLabel = sortPagePrice + theIdOfPrice;
                keyPrice = sortLabel;
                loadWidgetById(theIdOfPrice);
                break;
            case 4:
                String theTitleId = authorName;
                sortLabel = sortPageTitle + theTitleId;
                keyTitle = sortLabel;
                loadWidgetById(theTitleId);
                break;
            case 5:
                String sortedRank = searchText + ".desc";
                sortLabel = sortPageInvertRank + sortedRank;
                keyInvertRank = sortLabel;
                loadWidgetById(sortedRank);
                break;
            case 6:
                String sortedDate = categoryId + ".desc";
                sortLabel = sortPageInvertDate + sortedDate;
                keyInvertDate = sortLabel;
                loadWidgetById(sortedDate);
                break;
            case 7:
                String sortedPriceId = subtitle + ".desc";
                sortLabel = sortPageInvertPrice + sortedPriceId;
                keyInvertPrice = sortLabel;
                loadWidgetById(sortedPriceId);
                break;
            case 8:
                String sortedTitleId = authorName + ".desc";
                sortLabel = sortPageInvertTitle + sortedTitleId;
                keyInvertTitle = sortLabel;
                loadWidgetById(sortedTitleId);
                break;
            default:
                // Any other mode only shows a toast, and sortMode has already been overwritten
                // above.
                Toast.makeText(getActivity(), "Something went wrong with data sort.", Toast.LENGTH_SHORT).show();
        }
        // Clearing isDirty reopens paging for the chosen sort, whatever mode was given.
        isDirty = false;
    }

    /**
     * Fetches the fixed book root widget whose subwidgets are the sort options, cached under a key
     * built from the same id.
     */
    @Override
    protected void loadBooks() {

        final SpringAndroidSpiceRequest widgetRequest =
                ObServiceContext.getInstance().requestGetWidgetByID("0.newrelease_book");
        spiceManager.execute(widgetRequest,
                "key_v3_melnevex_get_by_widget" + "0.newrelease_book",
                CachePolicy.Expiry.DEFAULT,
                new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        spiceException.printStackTrace();
                        startRefresh();
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult widgetResult) {
                        startRefresh();
                        cancelLoading();

                        // A response without a subwidget list returns here with the refresh
                        // started and loading cancelled, but without hideProgress.
                        if (!hasSubWidgets(widgetResult)) {
                            return;
                        }

                        if (widgetResult.getResult().getSubListSubwidgets() != null) {
                            // Order matters: showAvailableSorts stores the ids that applyBookSort
                            // reads, and storeResult fills widgetResult and allItems before
                            // refreshSort uses them.
                            showAvailableSorts(widgetResult.getResult().getSubListSubwidgets());
                            storeResult(widgetResult);
                            refreshSort();
                            hideProgress();
                        }
                    }
                });
    }

    /**
     * Same flow as loadBooks for the magazine root widget, except that failures are not printed
     * and cancelLoading runs before startRefresh.
     */
    @Override
    protected void loadMagazines() {

        final SpringAndroidSpiceRequest widgetRequest =
                ObServiceContext.getInstance().requestGetWidgetByID("0.newrelease_magazine");
        spiceManager.execute(widgetRequest,
                "key_v3_melnevex_get_by_widget" + "0.newrelease_magazine",
                CachePolicy.Expiry.DEFAULT,
                new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        startRefresh();
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult widgetResult) {
                        cancelLoading();
                        startRefresh();

                        if (!hasSubWidgets(widgetResult)) {
                            return;
                        }

                        if (widgetResult.getResult().getSubListSubwidgets() != null) {
                            showAvailableSorts(widgetResult.getResult().getSubListSubwidgets());
                            storeResult(widgetResult);
                            refreshSort();
                            hideProgress();
                        }
                    }
                });
    }

    /**
     * No screen name is reported for this fragment.
     */
    @Override
    protected String getScreenName() {
        return null;
    }

    /**
     * Passes the grown list on to the base class's setItems.
     */
    public void setWidgetList(List<WidgetInfo> pendingItems) {
        setItems(pendingItems);
    }

    /**
     * Keeps the whole response and its subwidget list. Call it before refreshSort, because
     * applyBookSort returns early while allItems is empty.
     */
    public void storeResult(WidgetRequestResult widgetRequestResult) {
        this.widgetResult = widgetRequestResult;
        this.allItems = widgetRequestResult.getResult().getSubListSubwidgets();
    }

    /**
     * Re-applies the sort named by the stored response, which reloads the grid from that sort's
     * subwidget.
     */
    public void refreshSort() {
        applyDefaultSort();
    }
}
