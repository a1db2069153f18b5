/*
 * Shows a shop widget's sub-widgets as a sortable grid of feature items. loadBooks or
 * loadMagazines fetches the widget by its id, then showSortOptions reads the sub-widgets titled
 * Default, Rank, Date, Price and Title, keeps each one's id and reveals its sort button.
 * setWidgetResult and updateViews then choose the starting sort. applyBookSort turns a sort code
 * into a sub-widget id, adding ".desc" for reversed orders, and loadWidget fetches that sub-widget
 * and rebuilds the adapter through setupList. Scrolling to the end asks loadMoreSubWidgets for 20
 * more items, which are appended to pendingItems.
 */
package melnevex.libv3.ui.categories;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.baseclass.SortableListFragment;
import melnevex.libv3.ui.promotion.list.FeatureBookAdapter;
import melnevex.libv3.utilities.DeepLinkHandler;
import app.support.TaggedLog;

public class CategoriesFragment extends SortableListFragment<WidgetInfo> {
    /**
     * Set by setWidgetResult; its title is used as the toolbar title and passed to DeepLinkHandler
     * on item clicks, so it must be set before setupList runs.
     */
    private WidgetRequestResult widgetResult;
    /**
     * Id of the parent widget, fetched by loadBooks and loadMagazines and used in their cache key.
     */
    private String widgetId;

    public CategoriesFragment(int contentType, String widgetId) {
        super(contentType);
        this.contentType = contentType;
        this.widgetId = widgetId;
        // Each prefix is joined with a sub-widget id in applyBookSort to form sortLabel, which
        // becomes the cache key in loadWidget and is stored in the matching key field.
        this.sortPageDefault = "categories_default";
        this.sortPageRank = "categories_rank";
        this.sortPageInvertRank = "categories_invertrank";
        this.sortPageDate = "categories_date";
        this.sortPageInvertDate = "categories_invertdate";
        this.sortPagePrice = "categories_price";
        this.sortPageInvertPrice = "categories_invertprice";
        this.sortPageTitle = "categories_title";
        this.sortPageInvertTitle = "categories_inverttitle";
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    /**
     * Each recognised title stores its sub-widget id in an inherited field that applyBookSort
     * later reads as the request filter: Default in currentQuery, Rank in searchText, Date in
     * categoryId, Price in subtitle, Title in authorName. If two entries share a title, the later
     * id wins; unknown titles are ignored.
     */
    private void showSortOptions(List<WidgetInfo> subWidgets) {
        for (int i = 0; i < subWidgets.size(); i++) {
            if ("Default".equals(subWidgets.get(i).getTitle())) {
                currentQuery = subWidgets.get(i).getId();

                // Default and Rank both reveal sortButton1.
                sortButton1.setVisibility(View.VISIBLE);
            } else if ("Rank".equals(subWidgets.get(i).getTitle())) {
                searchText = subWidgets.get(i).getId();

                sortButton1.setVisibility(View.VISIBLE);
            } else if ("Date".equals(subWidgets.get(i).getTitle())) {
                categoryId = subWidgets.get(i).getId();

                sortButton2.setVisibility(View.VISIBLE);
            } else if ("Price".equals(subWidgets.get(i).getTitle())) {
                subtitle = subWidgets.get(i).getId();

                sortButton3.setVisibility(View.VISIBLE);
            } else if ("Title".equals(subWidgets.get(i).getTitle())) {
                authorName = subWidgets.get(i).getId();

                sortButton4.setVisibility(View.VISIBLE);
            }
        }

        // The filter bar appears only when there is more than one sub-widget, since a single entry
        // offers nothing to choose between.
        if (subWidgets.size() > 1) {
            filterLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches one sub-widget's items and rebuilds the list from them. The filter is kept in
     * currentFilter so that loadMoreSubWidgets pages through the same sub-widget.
     */
    private void loadWidget(String filter) {
        swipeRefreshHelper.updateRefreshing(true);
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(filter);
        currentFilter = filter;
        // The cache key is built from sortLabel, which applyBookSort sets before calling here, so
        // each sort order gets its own cache entry; 7200000 ms keeps a result for two hours.
        spiceManager.execute(request, "key_v3_melnevex_get_by_widget" + sortLabel, 7200000L, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult response) {
                startRefresh();
                cancelLoading();
                if (hasRequested) {
                    hasRequested = false;
                    startRefresh();
                }

                // The whole list is replaced, not appended, because a new sort starts again from
                // the first page.
                pendingItems = response.getResult().getSubListSubwidgets();
                isDataLoaded = true;
                setupList();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                startRefresh();
            }
        });

    }

    /**
     * Builds an in-app shop link for one issue, or returns "" when the content type has no shop
     * path. For example, BOOK with id "42" gives appId + "://shop/" + the book path +
     * "/issue?id=42". NEWSPAPER uses the magazine path.
     */
    private String buildIssueUrl(ContentType contenttype, String id) {
        String target;
        if (contenttype == ContentType.BOOK) {
            target = AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.shopPathBook);
        } else if (contenttype == ContentType.MAGAZINE) {
            target = AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.shopPathMagazine);
        } else if (contenttype == ContentType.NEWSPAPER) {
            target = AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.shopPathMagazine);
        } else if (contenttype == ContentType.DISNEYBOOK) {
            target = AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.shopPathDisneyBook);
        } else if (contenttype == ContentType.NOVEL) {
            target = AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.shopPathNovel);
        } else {
            target = "";
        }
        if(contenttype != ContentType.NONE && !target.isEmpty()){
            return StorageHelper.appId + "://shop/" + target + "/issue?id=" + id;
        }else{
            return "";
        }
    }

    /**
     * A new adapter is created over pendingItems on each call, so the list always shows the latest
     * loaded sub-widget.
     */
    private void setupList() {

        featureAdapter = new FeatureBookAdapter(getActivity(), pendingItems, contentType, spiceManager, contentLoader);
        featureAdapter.setClickListener(new FeatureBookAdapter.OnBookItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Items with an item code open through a shop issue URL built from the fragment's
                // content type. If that URL is empty, the click does nothing. Items without an
                // item code open their own link URL.
                if (!TextUtils.isEmpty(pendingItems.get(position).getItemCode())) {
                    TaggedLog.info("pzd30", "select feature book 7");
                    String url = buildIssueUrl(ContentType.parseType(contentType), pendingItems.get(position).getItemCode());
                    if (!TextUtils.isEmpty(url)) {

                        TaggedLog.info("pzd30", "select feature book 8");

                        WidgetInfo widgetInfo = new WidgetInfo();
                        widgetInfo.setLinkUrl(url);
                        widgetInfo.setIsMatureContent(pendingItems.get(position).isMatureContent());

                        DeepLinkHandler.openDeepLink(url, widgetResult.getResult().getTitle(), pendingItems, position, getActivity(), spiceManager, contentType, pendingItems.get(position).isMatureContent());
                    }
                } else {
                    DeepLinkHandler.openDeepLink(pendingItems.get(position).getLinkUrl(), widgetResult.getResult().getTitle(), pendingItems, position, getActivity(), spiceManager, contentType, pendingItems.get(position).isMatureContent());
                }

            }
        });
        recyclerView.setAdapter(featureAdapter);
        FragmentTabs.getInstance().addScrollListener(recyclerView, null);
        // A new scroll listener is added each time setupList runs.
        addPagination(recyclerView, gridLayoutManager);
    }

    /**
     * Returns false on a null result or sub-widget list; any exception thrown while reading them,
     * such as a null response, also gives false.
     */
    private boolean hasSubWidgets(WidgetRequestResult result) {
        try {
            if (result.getResult() == null
                    || result.getResult().getSubListSubwidgets() == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Requests the next page of the current filter's sub-widget. An empty page returns at once,
     * leaving the list unchanged.
     */
    private void loadMoreSubWidgets(int index, int amount) {
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetSubWidgetInfo(currentFilter, index, amount);
        swipeRefreshHelper.updateRefreshing(true);
        spiceManager.execute(request, new RequestListener<SubWidgetRequestResult>() {
            @Override
            public void onRequestSuccess(SubWidgetRequestResult subWidgetResponse) {
                if (subWidgetResponse.getResult().size() == 0) {
                    return;
                }
                startRefresh();
                // Items are appended to pendingItems, the list the adapter was built over, and
                // setItems is then handed the grown list.
                pendingItems.addAll(subWidgetResponse.getResult());
                showSubWidgets(pendingItems);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                startRefresh();
            }
        });
    }

    private void addPagination(final RecyclerView mRecycleView, final GridLayoutManager gridLayoutManager) {
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // lastItem adds the number of attached child views to the first visible position.
                // For example, with 8 children, first visible position 12 and 20 items, lastItem
                // is 20, which equals the item count and triggers a load of 20 more starting at
                // index 20.
                final int firstVisibleItem = gridLayoutManager.getChildCount();
                final int totalItemCount = gridLayoutManager.getItemCount();
                final int visibleItemCount = gridLayoutManager.findFirstVisibleItemPosition();
                final int lastItem = firstVisibleItem + visibleItemCount;

                if (lastItem == 0) {
                    return;
                }
                // request the next page once the end of the list is reached
                if (lastItem == totalItemCount) {
                    // isDirty stops repeated scroll events from sending duplicate page requests.
                    // It is cleared in applyBookSort when a new sort is applied.
                    if (!isDirty) {
                        isDirty = true;
                        loadMoreSubWidgets(totalItemCount, 20);
                    }
                }
            }
        });
    }

    /**
     * Needs setWidgetResult and showSortOptions to have run first: applyBookSort returns early
     * while allItems is empty and reads the sub-widget ids that showSortOptions stored.
     */
    private void applyWidgetResult() {
        collapsingToolbar.setTitle(widgetResult.getResult().getTitle());
        // With no default sort from the server, the first sub-widget's title is used when the
        // list has at least one entry.
        String defaultSort = widgetResult.getResult().getDefaultSort();
        if (TextUtils.isEmpty(defaultSort) && !widgetResult.getResult().getSubListSubwidgets().isEmpty()) {
            defaultSort = widgetResult.getResult().getSubListSubwidgets().get(0).getTitle();
        }

        // Maps the sort name to applyBookSort's codes; "Default" or any unrecognised name falls
        // through to code 0.
        if ("Date".equals(defaultSort)) {
            applyBookSort(2);
        } else if ("Rank".equals(defaultSort)) {
            applyBookSort(1);
        } else if ("Price".equals(defaultSort)) {
            applyBookSort(3);
        } else if ("Title".equals(defaultSort)) {
            applyBookSort(4);
        } else {
            applyBookSort(0);
        }

        updateSortButtons();
        loadHeaderImage(widgetResult.getResult().getHeadImageUrl());
        isLoading = false;
    }

    @Override
    protected void applyBookSort(final int sort) {
        // Nothing is requested until the widget's sub-widget list has been stored by
        // setWidgetResult.
        if (allItems.isEmpty()) return;

        sortMode = sort;

        switch (sort) {
            case 0: //Default
                // sortLabel must be set before loadWidget, which builds its cache key from it.
                sortLabel = sortPageDefault + currentQuery;
                keyDefault = sortLabel;
                loadWidget(currentQuery);
                break;
            case 1: //Rank
                sortLabel = sortPageRank + searchText;
                keyRank = sortLabel;
                loadWidget(searchText);
                break;
            case 2: //Date
                sortLabel = sortPageDate + categoryId;
                keyDate = sortLabel;
                loadWidget(categoryId);
                break;
            case 3: //Price
                sortLabel = sortPagePrice + subtitle;
                keyPrice = sortLabel;
                loadWidget(subtitle);
                break;
            case 4: //Title
                sortLabel = sortPageTitle + authorName;
                keyTitle = sortLabel;
                loadWidget(authorName);
                break;
            case 5: //Reverse Rank
                sortLabel = sortPageInvertRank + searchText + ".desc";
                keyInvertRank = sortLabel;
                loadWidget(searchText + ".desc");
                break;
            case 6: //Reverse Date
                sortLabel = sortPageInvertDate + categoryId + ".desc";
                keyInvertDate = sortLabel;
                loadWidget(categoryId + ".desc");
                break;
            case 7: //Reverse Price
                sortLabel = sortPageInvertPrice + subtitle + ".desc";
                keyInvertPrice = sortLabel;
                loadWidget(subtitle + ".desc");
                break;
            case 8: //Reverse Title
                sortLabel = sortPageInvertTitle + authorName + ".desc";
                keyInvertTitle = sortLabel;
                loadWidget(authorName + ".desc");
                break;
            default:
                Toast.makeText(getActivity(), "Something went wrong with data sort.", Toast.LENGTH_SHORT).show();
        }
        // Reset on every call, so pagination can fire again for the newly chosen sort.
        isDirty = false;
    }


    @Override
    protected void loadBooks() {

        // The widget is cached for two hours under a key built from widgetId. loadMagazines uses
        // the same key, so either method can reuse the other's result.
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(widgetId);
        spiceManager.execute(request, "key_v3_melnevex_get_by_widget" + widgetId, 7200000L, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult response) {
                startRefresh();
                cancelLoading();

                if (!hasSubWidgets(response)) {
                    return;
                }

                // Order matters: showSortOptions stores the sub-widget ids, setWidgetResult fills
                // allItems, and updateViews then applies the starting sort, which depends on both.
                if (response.getResult().getSubListSubwidgets() != null) {
                    showSortOptions(response.getResult().getSubListSubwidgets());
                    setWidgetResult(response);
                    updateViews();
                    hideProgress();
                }

            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                startRefresh();
                spiceException.printStackTrace();
            }
        });
    }

    @Override
    protected void loadMagazines() {
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(widgetId);
        // Unlike loadBooks, this turns the refresh indicator on before the request starts.
        swipeRefreshHelper.updateRefreshing(true);
        spiceManager.execute(request, "key_v3_melnevex_get_by_widget" + widgetId, 7200000L, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult response) {
                cancelLoading();
                startRefresh();

                if (!hasSubWidgets(response))
                    return;

                if (response.getResult().getSubListSubwidgets() != null) {
                    showSortOptions(response.getResult().getSubListSubwidgets());
                    setWidgetResult(response);
                    updateViews();
                    hideProgress();
                }

            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                startRefresh();
            }
        });
    }

    public void showSubWidgets(List<WidgetInfo> subWidgets) {
        setItems(subWidgets);
    }

    public void setWidgetResult(WidgetRequestResult result) {
        widgetResult = result;
        // allItems holds the parent widget's sub-widget list. applyBookSort checks it to decide
        // whether any sort can be loaded.
        allItems = result.getResult().getSubListSubwidgets();
    }

    private void onWidgetIdChanged(String widgetId) {

    }

    @Override
    public void onStart() {
        super.onStart();

        getContextTracker().logScreenView("Screen - Back Issues");
    }

    public void updateViews() {
        applyWidgetResult();
    }
}
