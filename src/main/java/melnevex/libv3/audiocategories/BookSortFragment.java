/*
 * Builds a sortable grid of catalogue widgets for books, magazines or newspapers. A load method
 * fetches a fixed sort widget whose sub-widgets each name a sort option; applySortWidgets stores
 * each option's id in an inherited field and shows its button, setResult keeps the response and
 * its sub-widget list, and chooseDefaultSort picks a sort mode. setOtherSortMode turns that mode
 * into a cache keyword and a widget id, loadWidgetItems fetches that widget's items, and
 * setupGridView shows them. Scrolling to the end pages in 48 more items through
 * loadMoreSubWidgets. State is shared through inherited fields such as items, keyword, sortMode
 * and isLoading.
 */
package melnevex.libv3.audiocategories;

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
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.baseclass.BaseSortListFragment;
import melnevex.libv3.ui.feature.book.FeatureBookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoItem;
import melnevex.libv3.utilities.DeepLinkHandler;

public class BookSortFragment extends BaseSortListFragment<WidgetInfo> {

    /**
     * Response of the sort widget kept by setResult; chooseDefaultSort reads its default sort and
     * sub-widget list, so it must be set before that runs.
     */
    private WidgetRequestResult widgetResult;
    /**
     * Id of the widget last fetched by loadWidgetItems, reused by loadMoreSubWidgets so extra
     * pages come from the same sorted widget.
     */
    private String widgetId;

    /**
     * The no-argument form uses the book content type and no tab callbacks.
     */
    public BookSortFragment() {
        this(ContentType.BOOK.getIntValue(), null);
    }

    public BookSortFragment(int contentType, TabCallbacks tabCallbacks) {
        super(contentType, tabCallbacks);
        // These prefixes are joined with a sort option's widget id in setOtherSortMode to make the
        // cache keyword, so each sort order is cached under its own key.
        sortPageDefault = "internaltest_default";
        sortPageRank = "internaltest_rank";
        sortPageInvertRank = "internaltest_invertrank";
        sortPageDate = "internaltest_date";
        sortPageInvertDate = "internaltest_invertdate";
        sortPagePrice = "internaltest_price";
        sortPageInvertPrice = "internaltest_invertprice";
        sortPageTitle = "internaltest_title";
        sortPageInvertTitle = "internaltest_inverttitle";
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onRootLayoutCreated() {
    }

    /**
     * Matches each sub-widget by exact title, stores its id in the inherited field for that option
     * and shows that option's button. Titles that match none are skipped, and a later duplicate
     * title overwrites the earlier id. The field names are used as they stand, e.g. the Date id
     * goes into description.
     */
    private void applySortWidgets(List<WidgetInfo> sortWidgetInfos) {
        for (int i = 0; i < sortWidgetInfos.size(); ++i) {
            if ("Default".equals(sortWidgetInfos.get(i).getTitle())) {
                filterText = sortWidgetInfos.get(i).getId();
                rankButton.setVisibility(View.VISIBLE);
            } else if ("Rank".equals(sortWidgetInfos.get(i).getTitle())) {
                subtitle = sortWidgetInfos.get(i).getId();
                rankButton.setVisibility(View.VISIBLE);
            } else if ("Date".equals(sortWidgetInfos.get(i).getTitle())) {
                description = sortWidgetInfos.get(i).getId();
                dateButton.setVisibility(View.VISIBLE);
            } else if ("Price".equals(sortWidgetInfos.get(i).getTitle())) {
                imageUrl = sortWidgetInfos.get(i).getId();
                priceButton.setVisibility(View.VISIBLE);
            } else if ("Title".equals(sortWidgetInfos.get(i).getTitle())) {
                linkUrl = sortWidgetInfos.get(i).getId();
                titleButton.setVisibility(View.VISIBLE);
            }
        }

        // bannerLayout is shown only when at least two sort widgets came back; with one or none it
        // keeps its previous visibility.
        if (sortWidgetInfos.size() > 1) {
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the widget with the given id and caches it under a key built from keyword, so
     * callers must set keyword first, as setOtherSortMode does.
     */
    private void loadWidgetItems(final String widgetId) {
        SpringAndroidSpiceRequest bookAudioRequestResultSpiceRequest = ObServiceContext.getInstance().requestGetWidgetByID(widgetId);
        this.widgetId = widgetId;
        spiceManager.execute(bookAudioRequestResultSpiceRequest,
                "key_v3_melnevex_get_by_widget" + keyword, CachePolicy.Widgets.EXPIRY,
                new RequestListener<WidgetRequestResult>() {
                    // Failures are ignored: items, dataLoaded and the grid stay as they were.
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult widgetRequestResult) {
                        cancelPendingWork();

                        // The refresh flag is cleared before startRefreshing runs, so one pending
                        // refresh triggers it once.
                        if (refreshing) {
                            refreshing = false;
                            startRefreshing();
                        }

                        // The sub-widget list replaces items outright, dropping the earlier list
                        // including any pages added by loadMoreSubWidgets, and setupGridView then
                        // binds a fresh adapter to it.
                        items = widgetRequestResult.getResult().getSubListSubwidgets();
                        dataLoaded = true;
                        setupGridView();
                    }
                });
    }

    private void setupGridView() {
        GridView gridView = rootView.findViewById(R.id.gridView);
        // The adapter reads the shared items field on each call, so getCount follows later
        // additions and a null list shows as empty.
        adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
            @Override
            public int getCount() {
                return items == null ? 0 : items.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused after a cast, so every row in this grid must be a
                // FeatureBookItemView; a new one is built only when nothing is recycled.
                FeatureBookItemView view = (FeatureBookItemView) convertView;
                if (convertView == null) {
                    view = new FeatureBookItemView(getActivity(), spiceManager, listLoader, contentType);
                }
                WidgetInfoItem newestItem = new WidgetInfoItem(items.get(position), contentType);
                view.setInfo(newestItem);
                return view;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole list and the position go to the deep link handler, together with the
                // item's link and its mature-content flag.
                String linkToGo = items.get(position).getLinkUrl();
                DeepLinkHandler.openWidgets(linkToGo, items, position, getActivity(), spiceManager,
                        contentType, items.get(position).isMatureContent());
            }
        });
        FragmentTabs.getInstance().addScrollListener(gridView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                final int lastItem = firstVisibleItem + visibleItemCount;
                // Nothing is visible yet, so no page is requested.
                if (lastItem == 0) {
                    return;
                }
                // The last row is visible: request the next page of 48 items
                if (lastItem == totalItemCount) {
                    // isLoading stops repeated onScroll calls from sending duplicate requests; in
                    // this class it is cleared only at the end of setOtherSortMode. Example: 48
                    // items with 8 rows visible from index 40 gives lastItem 40 + 8 = 48, equal to
                    // totalItemCount, so the request asks for offset 48, limit 48.
                    if (!isLoading) {
                        isLoading = true;
                        loadMoreSubWidgets(totalItemCount, 48);
                    }
                }
            }
        });
    }

    /**
     * Any exception while reading the response counts as invalid, so callers only need the
     * boolean.
     */
    private boolean isValidResult(WidgetRequestResult widgetRequestResult) {
        try {
            if (widgetRequestResult.getResult() == null) return false;
            return widgetRequestResult.getResult().getSubListSubwidgets() != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Pages through sub-widgets of widgetId, so loadWidgetItems must have run first.
     */
    private void loadMoreSubWidgets(int offset, int limit) {
        SpringAndroidSpiceRequest requestLoadMore = ObServiceContext.getInstance().requestGetSubWidgetInfo(widgetId, offset, limit);
        spiceManager.execute(requestLoadMore, new RequestListener<SubWidgetRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(SubWidgetRequestResult subWidgetRequestResult) {

                // An empty page ends here and leaves items unchanged.
                if (subWidgetRequestResult.getResult().size() == 0) return;

                // New entries are appended to the shared list, and the full grown list, not just
                // the new page, is passed on.
                items.addAll(subWidgetRequestResult.getResult());
                appendItems(items);
            }
        });
    }

    private void applyDefaultSort() {
        chooseDefaultSort();
    }

    /**
     * Maps the default sort title to a mode: Rank 1, Date 2, Price 3, Title 4, and anything else,
     * including null, gives 0. An empty string falls back to the first sub-widget's title, e.g. a
     * first option titled Price selects mode 3.
     */
    private void chooseDefaultSort() {
        String defaultSort = widgetResult.getResult().getDefaultSort();
        if (defaultSort != null && defaultSort.isEmpty()) {
            defaultSort = widgetResult.getResult().getSubListSubwidgets().get(0).getTitle();
        }
        if ("Date".equals(defaultSort)) {
            setOtherSortMode(2);
        } else if ("Rank".equals(defaultSort)) {
            setOtherSortMode(1);
        } else if ("Price".equals(defaultSort)) {
            setOtherSortMode(3);
        } else if ("Title".equals(defaultSort)) {
            setOtherSortMode(4);
        } else {
            setOtherSortMode(0);
        }
        applySortButtonStyle();
    }

    @Override
    protected void setOtherSortMode(int otherSortMode) {

        if (allItems.isEmpty()) {
            return;
        }

        sortMode = otherSortMode;
        switch (otherSortMode) {
            case 0:
                keyword = sortPageDefault + filterText;
                // Each case also records the keyword in that mode's own cache-key field.
                cacheKeyDefault = keyword;
                loadWidgetItems(filterText);
                break;
            case 1:
                keyword = sortPageRank + subtitle;
                cacheKeyRank = keyword;
                loadWidgetItems(subtitle);
                break;
            case 2:
                keyword = sortPageDate + description;
                cacheKeyDate = keyword;
                loadWidgetItems(description);
                break;
            case 3:
                keyword = sortPagePrice + imageUrl;
                cacheKeyPrice = keyword;
                loadWidgetItems(imageUrl);
                break;
            case 4:
                keyword = sortPageTitle + linkUrl;
                cacheKeyTitle = keyword;
                loadWidgetItems(linkUrl);
                break;
            case 5:
                keyword = sortPageInvertRank + subtitle + ".desc";
                cacheKeyInvertRank = keyword;
                loadWidgetItems(subtitle + ".desc");
                break;
            case 6:
                keyword = sortPageInvertDate + description + ".desc";
                cacheKeyInvertDate = keyword;
                loadWidgetItems(description + ".desc");
                break;
            case 7:
                keyword = sortPageInvertPrice + imageUrl + ".desc";
                cacheKeyInvertPrice = keyword;
                loadWidgetItems(imageUrl + ".desc");
                break;
            case 8:
                keyword = sortPageInvertTitle + linkUrl + ".desc";
                cacheKeyInvertTitle = keyword;
                loadWidgetItems(linkUrl + ".desc");
                break;
            default:
                // Modes outside 0 to 8 load nothing and only show a toast.
                Toast.makeText(getActivity(), "Something went wrong with data sort.",
                        Toast.LENGTH_SHORT).show();
                break;
        }
        // Clearing isLoading here reopens paging after every sort change, even for an out-of-range
        // mode.
        isLoading = false;
    }

    public void appendItems(final List<WidgetInfo> moreItems) {
        // Delegates to the inherited setItems with whatever list it is given.
        setItems(moreItems);
    }

    /**
     * Must run before applyDefaultSort: it supplies widgetResult for chooseDefaultSort and
     * allItems for the emptiness check in setOtherSortMode.
     */
    public void setResult(WidgetRequestResult widgetRequestResult) {
        this.widgetResult = widgetRequestResult;
        this.allItems = widgetRequestResult.getResult().getSubListSubwidgets();
    }

    @Override
    protected void loadBooks() {
        // Fetches the fixed book sort widget, then on success runs the steps in this order: sort
        // buttons, stored result, default sort, then hiding progress.
        SpringAndroidSpiceRequest DDCRequest = ObServiceContext.getInstance().requestGetWidgetByID("0.feature.book.internaltest.sort");
        spiceManager.execute(DDCRequest, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(WidgetRequestResult widgetRequestResult) {
                cancelPendingWork();

                // An invalid response returns early, so this callback leaves the progress
                // indicator showing.
                if (!isValidResult(widgetRequestResult)) return;

                if (widgetRequestResult.getResult().getSubListSubwidgets() != null) {
                    applySortWidgets(widgetRequestResult.getResult().getSubListSubwidgets());
                    setResult(widgetRequestResult);
                    applyDefaultSort();
                    hideProgress();
                }
            }
        });
    }

    @Override
    protected void loadMagazines() {
        // Same flow as loadBooks with the magazine sort widget id.
        SpringAndroidSpiceRequest DDCRequest = ObServiceContext.getInstance().requestGetWidgetByID("0.feature.magazine.internaltest.sort");
        spiceManager.execute(DDCRequest, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(WidgetRequestResult widgetRequestResult) {
                cancelPendingWork();

                if (!isValidResult(widgetRequestResult)) return;

                if (widgetRequestResult.getResult().getSubListSubwidgets() != null) {
                    applySortWidgets(widgetRequestResult.getResult().getSubListSubwidgets());
                    setResult(widgetRequestResult);
                    applyDefaultSort();
                    hideProgress();
                }
            }
        });
    }

    @Override
    protected void loadNewspapers() {
        // Same flow as loadBooks with the newspaper sort widget id.
        SpringAndroidSpiceRequest DDCRequest = ObServiceContext.getInstance().requestGetWidgetByID("0.feature.newspaper.internaltest.sort");
        spiceManager.execute(DDCRequest, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(WidgetRequestResult widgetRequestResult) {
                cancelPendingWork();

                if (!isValidResult(widgetRequestResult)) return;

                if (widgetRequestResult.getResult().getSubListSubwidgets() != null) {
                    applySortWidgets(widgetRequestResult.getResult().getSubListSubwidgets());
                    setResult(widgetRequestResult);
                    applyDefaultSort();
                    hideProgress();
                }
            }
        });
    }
}
