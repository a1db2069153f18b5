/*
 * Shows followed widgets in a grid with sort filters and paging. loadBookFollows or
 * loadNonBookFollows fetches a fixed root widget, and onWidgetLoaded stores its subwidgets in
 * items and picks a filter from the server's default sort. onFilterChanged maps that filter to a
 * subwidget at a fixed position, adds an optional ".desc" and the menu suffix, and
 * onKeywordChanged fetches that widget's items into shownItems. Scrolling to the end calls
 * onPageSelected, which appends 48-item pages from the widget in currentQuery, and the loading
 * flag keeps repeated scroll events from sending duplicate page requests.
 */
package melnevex.libv3.widget.follow;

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
import java.util.Observable;

import app.config.AppFeatureFlags.CachePolicy;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.baseclass.BaseFollowFragment;
import melnevex.libv3.ui.feature.book.FeatureBookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoItem;
import melnevex.libv3.utilities.DeepLinkHandler;

public class FollowWidgetFragment extends BaseFollowFragment<WidgetInfo> {


    /**
     * Passes ContentType.BOOK's int value as the layout argument, with no tab callbacks.
     */
    public FollowWidgetFragment() {
        this(ContentType.BOOK.getIntValue(), null);
    }

    public FollowWidgetFragment(int layout, TabCallbacks callbacks) {
        super(layout, callbacks);
    }

    /**
     * Left empty, since results arrive through onKeywordChanged and onPageSelected.
     */
    @Override
    protected void onItemsLoaded(String type, String keyword, List<WidgetInfo> items, int page) {

    }

    /**
     * Maps a filter index to a subwidget of items by fixed position. Filters 0 to 4 take items 0
     * to 4 under the myfollow_default through myfollow_title prefixes, and filters 5 to 8 take
     * items 1 to 4 with ".desc" for the reverse order. Filters 4 and 8 need at least five
     * subwidgets. Each branch stores the full key in its per-sort field and in currentCode, then
     * loads the keyword.
     */
    @Override
    protected void onFilterChanged(int filter) {

        // Nothing to sort yet: reload if a user is signed in.
        if (items.isEmpty()) {
            // An empty list with no signed-in user does nothing, and sortType is left unchanged.
            boolean isSessionUser = UserSessionManager.getInstance().getUserSession().isRegistered();
            if (isSessionUser) {
                loadData();
                return;
            }
            return;
        }

        // Stored before the switch, so an unknown filter still overwrites sortType even though
        // only a toast is shown.
        sortType = filter;

        // The suffix depends on menuSelection, so the same filter can yield different keys. For
        // example, id "12" with suffix "_p" gives keyword "12_p" and key "myfollow_default12_p".
        String nextKey = getSortSuffix(menuSelection);

        switch (sortType) {
            case 0:
                String defaultKey = items.get(0).getId() + nextKey;
                defaultSortKey = currentCode = "myfollow_default" + defaultKey;
                onKeywordChanged(defaultKey);
                break;
            case 1:
                String rankKey = items.get(1).getId() + nextKey;
                rankSortKey = currentCode = "myfollow_rank" + rankKey;
                onKeywordChanged(rankKey);
                break;
            case 2:
                String dateKey = items.get(2).getId() + nextKey;
                dateSortKey = currentCode = "myfollow_date" + dateKey;
                onKeywordChanged(dateKey);
                break;
            case 3:
                String priceKey = items.get(3).getId() + nextKey;
                priceSortKey = currentCode = "myfollow_price" + priceKey;
                onKeywordChanged(priceKey);
                break;
            case 4:
                String titleKey = items.get(4).getId() + nextKey;
                titleSortKey = currentCode = "myfollow_title" + titleKey;
                onKeywordChanged(titleKey);
                break;
            case 5:
                String invertRankKey = items.get(1).getId() + ".desc" + nextKey;
                invertRankSortKey = currentCode = "myfollow_invertrank" + invertRankKey;
                onKeywordChanged(invertRankKey);
                break;
            case 6:
                String invertDateKey = items.get(2).getId() + ".desc" + nextKey;
                invertDateSortKey = currentCode = "myfollow_invertdate" + invertDateKey;
                onKeywordChanged(invertDateKey);
                break;
            case 7:
                String invertPriceKey = items.get(3).getId() + ".desc" + nextKey;
                invertPriceSortKey = currentCode = "myfollow_invertprice" + invertPriceKey;
                onKeywordChanged(invertPriceKey);
                break;
            case 8:
                String invertTitleKey = items.get(4).getId() + ".desc" + nextKey;
                invertTitleSortKey = currentCode = "myfollow_inverttitle" + invertTitleKey;
                onKeywordChanged(invertTitleKey);
                break;
            default:
                Toast.makeText(getActivity(), "Something went wrong with data sort.", Toast.LENGTH_SHORT).show();
        }
        // Clearing loading lets the new sort page from its first scroll to the end, and this also
        // happens after the toast for an unknown filter.
        loading = false;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onLayoutReplaced() {

    }

    /**
     * Fetches one subwidget's items by id, with no cache key. currentQuery keeps the id so that
     * onPageSelected pages through the same widget.
     */
    @Override
    protected void onKeywordChanged(String keyword) {
        SpringAndroidSpiceRequest request =
                ObServiceContext.getInstance().requestGetWidgetByID(keyword);
        this.currentQuery = keyword;
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // On failure, shownItems is left unchanged.
                dismissAll();
                showEmptyState();
            }
            @Override
            public void onRequestSuccess(WidgetRequestResult widgetResult) {
                dismissAll();
                hideProgress();

                // The response replaces shownItems, and an empty list still notifies so that the
                // adapter's count drops to zero.
                shownItems = widgetResult.getResult().getSubListSubwidgets();
                if (shownItems.isEmpty()) {
                    adapter.notifyDataSetChanged();
                    showEmptyState();
                } else {
                    updateItems(shownItems);
                    hideEmptyState();
                }
                // dataLoaded is set on both branches, including an empty result.
                dataLoaded = true;
            }
        });
    }

    /**
     * Binds the grid to shownItems through an adapter that reads the field directly. Reassigning
     * shownItems and then notifying is enough to refresh the grid.
     */
    @Override
    protected void initViews() {
        GridView paperView = (GridView) rootView.findViewById(R.id.fragment_book_follow_grid);
        paperView.setAdapter(adapter =
                new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
                    @Override
                    public int getCount() {
                        if (shownItems == null) {
                            return 0;
                        }
                        return shownItems.size();
                    }
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // A recycled convertView is cast back, while new views get
                        // contentActionHandler and the current contentType.
                        FeatureBookItemView itemView  =
                                (FeatureBookItemView)
                                        (convertView == null
                                                ? new FeatureBookItemView(getActivity(), spiceManager, contentActionHandler, contentType) : convertView);
                        itemView.setInfo(new WidgetInfoItem(shownItems.get(position), contentType));
                        return itemView;
                    }
                });
        // A click passes the whole shownItems list and the position to DeepLinkHandler, together
        // with the item's link and mature-content flag.
        paperView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeepLinkHandler.openWidgets(shownItems.get(position).getLinkUrl(), shownItems, position, getActivity(),
                        spiceManager, contentType, shownItems.get(position).isMatureContent());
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
                        // Example: first visible 40 and 8 visible with 48 in total gives 48, so
                        // onPageSelected(48, 48) asks for 48 items from offset 48.
                        int lastItem = firstVisibleItem + visibleItemCount;
                        // Without this check, an empty grid (0 equal to 0) would request pages on
                        // every scroll callback.
                        if (lastItem == 0) {
                            return;
                        }
                        if (lastItem == totalItemCount) {
                            // loading stops repeated scroll events from sending duplicate page
                            // requests. It is cleared in updateItems and onFilterChanged. A failed
                            // or empty page never clears it, so paging stops after that.
                            if (loading) {
                                return;
                            }
                            loading = true;
                            onPageSelected(totalItemCount, 48);
                        }
                    }
                });
    }

    /**
     * pageIndex is the count of items already shown, used as an offset into the widget named by
     * currentQuery. A failed request is ignored and leaves loading set.
     */
    @Override
    protected void onPageSelected(int pageIndex, int pageSize) {
        SpringAndroidSpiceRequest request =
                ObServiceContext.getInstance().requestGetSubWidgetInfo(
                        currentQuery,
                        pageIndex,
                        pageSize);
        spiceManager.execute(request, new RequestListener<SubWidgetRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
            @Override
            public void onRequestSuccess(SubWidgetRequestResult subWidgetRequestResult) {
                // An empty page ends paging without clearing loading.
                if (subWidgetRequestResult.getResult().size() == 0) {
                    return;
                } else {
                    // Appends in place, so shownItems must be mutable and must not be null here.
                    shownItems.addAll(subWidgetRequestResult.getResult());
                    updateItems(shownItems);
                }
            }
        });
    }

    /**
     * Loads the book root widget with a cache key built from its id. A response without a
     * subwidget list returns after dismissAll and changes nothing else.
     */
    @Override
    protected void loadBookFollows() {
        final SpringAndroidSpiceRequest widgetRequest =
                ObServiceContext.getInstance().requestGetWidgetByID("0.follow_book");
        spiceManager.execute(widgetRequest,
                "key_v3_melnevex_get_by_widget" + "0.follow_book",
                CachePolicy.Expiry.DEFAULT,
                new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        dismissAll();
                        showEmptyState();
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult widgetResult) {
                        dismissAll();

                        if (!hasSubWidgets(widgetResult)) {
                            return;
                        }
                        onWidgetLoaded(widgetResult);
                    }
                });
    }

    /**
     * Forwards observer notifications to the base class unchanged.
     */
    @Override
    public void update(Observable observable, Object o) {
        super.update(observable, o);
    }

    /**
     * Same flow as loadBookFollows, for the magazine root widget.
     */
    @Override
    protected void loadNonBookFollows() {
        final SpringAndroidSpiceRequest widgetRequest =
                ObServiceContext.getInstance().requestGetWidgetByID("0.follow_magazine");
        spiceManager.execute(widgetRequest,
                "key_v3_melnevex_get_by_widget" + "0.follow_magazine",
                CachePolicy.Expiry.DEFAULT,
                new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        dismissAll();
                        showEmptyState();
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult widgetResult) {
                        dismissAll();

                        if (!hasSubWidgets(widgetResult)) {
                            return;
                        }
                        onWidgetLoaded(widgetResult);
                    }
                });
    }

    /**
     * Called after each keyword fetch and each page append, and clearing loading here is what
     * reopens paging.
     */
    @Override
    protected void updateItems(List<WidgetInfo> items) {

        shownItems = items;
        adapter.notifyDataSetChanged();

        loading = false;
    }

    /**
     * Stores the root response and its subwidgets, then starts the default sort. For "Date" the
     * call is onFilterChanged(2), which loads items.get(2). sortType is set again after each named
     * call because onFilterChanged leaves it unchanged when items is empty. Any other name uses
     * filter 0 without calling updateFilterButtons.
     */
    @Override
    protected void onWidgetLoaded(WidgetRequestResult widgetResult) {

        this.widgetResult = widgetResult;
        this.items = widgetResult.getResult().getSubListSubwidgets();

        if (this.widgetResult.getResult().getDefaultSort().equals("Date")) {
            onFilterChanged(2);
            sortType = 2;
            updateFilterButtons();

        } else if (this.widgetResult.getResult().getDefaultSort().equals("Rank")) {
            onFilterChanged(1);
            sortType = 1;
            updateFilterButtons();

        } else if (this.widgetResult.getResult().getDefaultSort().equals("Price")) {
            onFilterChanged(3);
            sortType = 3;
            updateFilterButtons();

        } else if (this.widgetResult.getResult().getDefaultSort().equals("Title")) {
            onFilterChanged(4);
            sortType = 4;
            updateFilterButtons();

        } else {
            onFilterChanged(0);
        }
    }
}
