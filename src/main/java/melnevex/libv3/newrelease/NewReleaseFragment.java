/*
 * Shows new-release widget lists in a grid, one list per content type (magazine, book, newspaper,
 * DISNEYBOOK, novel), with a paid and a free view of each, plus a top-categories list for a popup.
 * startService starts the first paid load for the current contentType and the categories load.
 * Each load sends a RoboSpice request through spiceManager, checks the reply with isResultValid,
 * then stores it in the inherited per-type result, item-list and key fields and shows it with
 * setItems. loadFilterZero, loadFilterOne and loadPage switch between paid and free by rewriting
 * the per-type key string and picking the matching loader, and scrolling to the end pages in more
 * items. Keys and flags are shared across methods under offset names: allUrl holds the magazine
 * key, magazineUrl the newspaper key, and each first load sets a loaded flag named after another
 * type.
 */
package melnevex.libv3.newrelease;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.baseclass.BaseFilterFragment;
import melnevex.libv3.ui.feature.book.FeatureBookItemView;
import melnevex.libv3.ui.feature.book.FeatureWidgetInfoAdapter;
import melnevex.libv3.ui.topseller.TopSellerPopup;
import melnevex.libv3.ui.topseller.book.TopBookItemView;
import melnevex.libv3.utilities.DeepLinkHandler;

/**
 * Fills the grid and filter hooks of BaseFilterFragment with new-release data. It relies on
 * inherited state: spiceManager, the items list shown by the adapter, the per-type key strings and
 * item lists, the loaded flags, tabIndex, currentType and contentType.
 */
public class NewReleaseFragment extends BaseFilterFragment<WidgetInfo> {
    /**
     * Cache keys for spiceManager, one per list and price filter, so a cached paid reply is never
     * served for the matching free list and the reverse. A paid key is shared by the first load
     * and the reload of the same list, so either can answer from what the other cached.
     */
    private static final String newReleaseBookPaidKey = "key_v3_melnevex_newrelease_book_paid";
    private static final String newReleaseBookFreeKey = "key_v3_melnevex_newrelease_book_free";

    private static final String newReleaseMagazinePaidKey = "key_v3_melnevex_newrelease_magazine_paid";
    private static final String newReleaseMagazineFreeKey = "key_v3_melnevex_newrelease_magazine_free";

    private static final String newReleaseNewspaperPaidKey = "key_v3_melnevex_newrelease_newspaper_paid";
    private static final String newReleaseNewspaperFreeKey = "key_v3_melnevex_newrelease_newspaper_free";

    private static final String newReleaseDisneyPaidKey = "key_v3_melnevex_newrelease_disney_paid";
    private static final String newReleaseDisneyFreeKey = "key_v3_melnevex_newrelease_disney_free";

    private static final String newReleaseNovelPaidKey = "key_v3_melnevex_newrelease_novel_paid";
    private static final String newReleaseNovelFreeKey = "key_v3_melnevex_newrelease_novel_free";
    /**
     * Starts empty, so a popup opened before loadCategoriesTop succeeds shows no entries. After
     * that it holds the sorted list passed to setTopSellerList.
     */
    private List<WidgetInfo> topSellerWidgets = new ArrayList<>();

    private static final String categoriesTopKey = "key_v3_melnevex_categoriestop";

    /**
     * Passes the tab position and the tab callbacks straight to the base class.
     */
    public NewReleaseFragment(int position, TabCallbacks callbacks) {
        super(position, callbacks);
    }

    /**
     * Runs the first load of the paid book list. On success it sets bookUrl to the fixed
     * "newrelease" key, so a later switch to the free filter in loadFilterOne takes the fixed-key
     * path. It also sets magazineLoaded, which startService checks before loading books again.
     */
    private void loadNewReleaseBookPaid() {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseBookPaid();
        // Results are cached under a fixed key for the default duration, so repeat loads within
        // that time can be served from the cache. A failure shows a toast and hides the loading
        // view, and the flag stays false.
        spiceManager.execute(request, newReleaseBookPaidKey, app.config.AppFeatureFlags.CachePolicy.DEFAULT_DURATION, new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        showFetchError();
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult result) {
                        // isResultValid has already shown the toast and hidden the loading view on
                        // failure, so returning here is enough.
                        if (!isResultValid(result)) return;
                        hideLoading();
                        bookUrl = "0.newrelease_book_paid";
                        bookResult = result;
                        bookItems = result.getResult().getSubListSubwidgets();
                        setItems(bookItems);
                        magazineLoaded = true;
                    }
                }
        );
    }

    /**
     * Fetches the top-categories list for the popup without a cache key, so every call goes to the
     * service. A failure is ignored, and topSellerWidgets keeps whatever it held before.
     */
    private void loadCategoriesTop() {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestCategoriesTop();
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult result) {
                        if (!isResultValid(result)) return;

                        // contentType is read when the reply arrives, not when the request was
                        // sent, so a type change in between sorts the list for the new type.
                        setTopSellerList(sortWidgets(result.getResult().getSubListSubwidgets(), contentType));
                        // Stops startService from requesting the categories again. It is set only
                        // on success, so a failed fetch is retried on the next startService call.
                        bookLoaded = true;
                    }
                }
        );
    }

    /**
     * Runs the first load of the paid DISNEYBOOK list. On success it stores the fixed key in
     * disneyUrl and sets novelLoaded, the flag startService checks for this type.
     */
    private void loadNewReleaseDisneyPaid() {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseDisneyPaid();
        spiceManager.execute(request, newReleaseDisneyPaidKey, app.config.AppFeatureFlags.CachePolicy.DEFAULT_DURATION, new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        showFetchError();
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult result) {
                        if (!isResultValid(result)) return;
                        hideLoading();
                        disneyUrl = "0.newrelease_disney_paid";
                        disneyResult = result;
                        disneyItems = result.getResult().getSubListSubwidgets();
                        setItems(disneyItems);
                        novelLoaded = true;
                    }
                }
        );
    }

    /**
     * Runs the first load of the paid magazine list. It is the only loader here that writes
     * contentType. On success it stores the fixed key in allUrl, the magazine slot, and sets
     * newspaperLoaded, which guards the magazine branch of startService.
     */
    private void loadNewReleaseMagazinePaid() {
        // Set before the request goes out, so the scroll paging, item views, deep links and
        // startService read MAGAZINE from now on, even if the request later fails.
        contentType = ContentType.MAGAZINE.getIntValue();
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseMagazinePaid();
        spiceManager.execute(request, newReleaseMagazinePaidKey, app.config.AppFeatureFlags.CachePolicy.DEFAULT_DURATION, new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        showFetchError();
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult result) {
                        if (!isResultValid(result)) return;
                        hideLoading();
                        allUrl = "0.newrelease_magazine_paid";
                        magazineResult = result;
                        magazineItems = result.getResult().getSubListSubwidgets();
                        setItems(magazineItems);
                        newspaperLoaded = true;
                    }
                }
        );
    }

    /**
     * Runs the first load of the paid newspaper list. Its key goes into magazineUrl, which
     * loadFilterOne/Zero case 2 and loadMoreNewspaperWidgets read as the newspaper slot. It sets
     * disneyLoaded, the flag startService checks for NEWSPAPER.
     */
    private void loadNewReleaseNewspaperPaid() {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseNewspaperPaid();
        spiceManager.execute(request, newReleaseNewspaperPaidKey, app.config.AppFeatureFlags.CachePolicy.DEFAULT_DURATION, new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        showFetchError();
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult result) {
                        if (!isResultValid(result)) return;
                        hideLoading();
                        magazineUrl = "0.newrelease_newspaper_paid";
                        newspaperResult = result;
                        newspaperItems = result.getResult().getSubListSubwidgets();
                        setItems(newspaperItems);
                        disneyLoaded = true;
                    }
                }
        );
    }

    /**
     * Runs the first load of the paid novel list. It stores the fixed key in novelUrl and sets
     * audioLoaded, the flag startService checks for NOVEL.
     */
    private void loadNewReleaseNovelPaid() {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseNovelPaid();
        spiceManager.execute(request, newReleaseNovelPaidKey, app.config.AppFeatureFlags.CachePolicy.DEFAULT_DURATION, new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        showFetchError();
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult result) {
                        if (!isResultValid(result)) return;
                        hideLoading();
                        novelUrl = "0.newrelease_novel_paid";
                        novelResult = result;
                        novelItems = result.getResult().getSubListSubwidgets();
                        setItems(novelItems);
                        audioLoaded = true;
                    }
                }
        );
    }


    /**
     * Accepts a reply only if it has a body and a non-null sub-widget list; an empty list still
     * passes. Any other case shows the fetch-error toast and returns false. The catch also covers
     * result itself being null, because result.getResult() then throws. For example, a body whose
     * sub-list is null gives false plus one toast, and callers simply return.
     */
    private boolean isResultValid(WidgetRequestResult result) {
        try {
            if (result.getResult() == null || result.getResult().getSubListSubwidgets() == null) {
                showFetchError();
                return false;
            }
            return true;
        } catch (Exception e) {
            showFetchError();
            return false;
        }

    }

    /**
     * Asks for one more page of the book list under bookUrl, from offset for size items, and
     * appends it to bookItems before showing the list again. A failed request, a null body or an
     * empty page leaves the list as it was and shows nothing.
     */
    private void loadMoreBookWidgets(int offset, int size) {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetSubWidgetInfo(bookUrl, offset, size);
        spiceManager.execute(request, new RequestListener<SubWidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(SubWidgetRequestResult result) {
                        try {
                            // The try also catches the exception thrown when the reply object
                            // itself is null.
                            if (result.getResult() == null) return;
                        } catch (Exception e) {
                            return;
                        }

                        // An empty page means there is nothing more to add, so the grid is not
                        // reset.
                        if (result.getResult().size() == 0)
                            return;

                        // Appends to the same list object, so anything else that holds bookItems
                        // sees the new page too.
                        bookItems.addAll(result.getResult());
                        setItems(bookItems);
                    }
                }
        );
    }

    /**
     * Pages the magazine list, whose key lives in allUrl. The null, empty and failure handling
     * matches loadMoreBookWidgets.
     */
    private void loadMoreMagazineWidgets(int offset, int size) {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetSubWidgetInfo(allUrl, offset, size);
        spiceManager.execute(request, new RequestListener<SubWidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(SubWidgetRequestResult result) {
                        try {
                            if (result.getResult() == null) return;
                        } catch (Exception e) {
                            return;
                        }

                        if (result.getResult().size() == 0)
                            return;

                        magazineItems.addAll(result.getResult());
                        setItems(magazineItems);
                    }
                }
        );
    }

    /**
     * Pages the newspaper list, whose key lives in magazineUrl. The null, empty and failure
     * handling matches loadMoreBookWidgets.
     */
    private void loadMoreNewspaperWidgets(int offset, int size) {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetSubWidgetInfo(magazineUrl, offset, size);
        spiceManager.execute(request, new RequestListener<SubWidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(SubWidgetRequestResult result) {
                        try {
                            if (result.getResult() == null) return;
                        } catch (Exception e) {
                            return;
                        }

                        if (result.getResult().size() == 0)
                            return;

                        newspaperItems.addAll(result.getResult());
                        setItems(newspaperItems);
                    }
                }
        );
    }

    /**
     * Loads the free DISNEYBOOK list under its own cache key. Unlike the first loads, it neither
     * hides the loading view nor sets a loaded flag, and a request failure is silent. An invalid
     * reply still shows the toast through isResultValid. The caller sets disneyUrl before calling.
     */
    private void reloadNewReleaseDisneyFree() {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseDisneyFree();
        spiceManager.execute(request, newReleaseDisneyFreeKey,
                app.config.AppFeatureFlags.CachePolicy.DEFAULT_DURATION,
                new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult result) {
                        if (!isResultValid(result)) return;
                        disneyResult = result;
                        disneyItems = result.getResult().getSubListSubwidgets();
                        setItems(disneyItems);
                    }
                }
        );
    }

    /**
     * Reloads the paid DISNEYBOOK list with the same request and cache key as
     * loadNewReleaseDisneyPaid, so a reply cached by that first load can be reused. It only
     * replaces disneyResult and disneyItems and shows them; key and flags are left to the caller.
     */
    private void reloadNewReleaseDisneyPaid() {
        SpringAndroidSpiceRequest request;
        request = ObServiceContext.getInstance().requestNewreleaseDisneyPaid();

        spiceManager.execute(request,
                newReleaseDisneyPaidKey,
                app.config.AppFeatureFlags.CachePolicy.DEFAULT_DURATION,
                new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult result) {
                        if (!isResultValid(result)) return;
                        disneyResult = result;
                        disneyItems = result.getResult().getSubListSubwidgets();
                        setItems(disneyItems);
                    }
                }
        );
    }

    /**
     * Free novel list: the same pattern as reloadNewReleaseDisneyFree, writing novelResult and
     * novelItems.
     */
    private void reloadNewReleaseNovelFree() {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseNovelFree();
        spiceManager.execute(request, newReleaseNovelFreeKey,
                app.config.AppFeatureFlags.CachePolicy.DEFAULT_DURATION,
                new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult result) {
                        if (!isResultValid(result)) return;
                        novelResult = result;
                        novelItems = result.getResult().getSubListSubwidgets();
                        setItems(novelItems);
                    }
                }
        );
    }

    /**
     * Paid novel list, sharing the cache key of loadNewReleaseNovelPaid. Only the result and item
     * list are replaced, and request failures are silent.
     */
    private void reloadNewReleaseNovelPaid() {
        SpringAndroidSpiceRequest request;
        request = ObServiceContext.getInstance().requestNewreleaseNovelPaid();

        spiceManager.execute(request,
                newReleaseNovelPaidKey,
                app.config.AppFeatureFlags.CachePolicy.DEFAULT_DURATION,
                new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult result) {
                        if (!isResultValid(result)) return;
                        novelResult = result;
                        novelItems = result.getResult().getSubListSubwidgets();
                        setItems(novelItems);
                    }
                }
        );
    }

    /**
     * Loads the free book list, called from loadFilterOne and loadPage after bookUrl has been set
     * to the free key. Failures are silent, no flag is set and the loading view is not hidden
     * here.
     */
    private void loadNewReleaseBookFree() {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseBookFree();
        spiceManager.execute(request, newReleaseBookFreeKey,
                app.config.AppFeatureFlags.CachePolicy.DEFAULT_DURATION,
                new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult result) {
                        if (!isResultValid(result)) return;
                        bookResult = result;
                        bookItems = result.getResult().getSubListSubwidgets();
                        setItems(bookItems);
                    }
                }
        );
    }

    /**
     * Paid book reload for filter and page switches. It shares newReleaseBookPaidKey with the
     * first load but leaves magazineLoaded and the loading view alone.
     */
    private void reloadNewReleaseBookPaid() {
        SpringAndroidSpiceRequest request;
        request = ObServiceContext.getInstance().requestNewreleaseBookPaid();

        spiceManager.execute(request,
                newReleaseBookPaidKey,
                app.config.AppFeatureFlags.CachePolicy.DEFAULT_DURATION,
                new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult result) {
                        if (!isResultValid(result)) return;
                        bookResult = result;
                        bookItems = result.getResult().getSubListSubwidgets();
                        setItems(bookItems);

                    }
                }
        );
    }

    /**
     * Loads the free magazine list into magazineResult and magazineItems. Unlike
     * loadNewReleaseMagazinePaid, it does not touch contentType.
     */
    private void loadNewReleaseMagazineFree() {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseMagazineFree();
        spiceManager.execute(request, newReleaseMagazineFreeKey,
                app.config.AppFeatureFlags.CachePolicy.DEFAULT_DURATION,
                new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult result) {
                        if (!isResultValid(result)) return;
                        magazineResult = result;
                        magazineItems = result.getResult().getSubListSubwidgets();
                        setItems(magazineItems);
                    }
                }
        );
    }

    /**
     * Paid magazine reload. It does not set contentType, so it depends on the value already in
     * place.
     */
    private void reloadNewReleaseMagazinePaid() {
        SpringAndroidSpiceRequest request;
        request = ObServiceContext.getInstance().requestNewreleaseMagazinePaid();

        spiceManager.execute(request,
                newReleaseMagazinePaidKey,
                app.config.AppFeatureFlags.CachePolicy.DEFAULT_DURATION,
                new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult result) {
                        if (!isResultValid(result)) return;
                        magazineResult = result;
                        magazineItems = result.getResult().getSubListSubwidgets();
                        setItems(magazineItems);
                    }
                }
        );
    }

    /**
     * Loads the free newspaper list into newspaperResult and newspaperItems. Callers store the
     * matching key in magazineUrl first.
     */
    private void reloadNewReleaseNewspaperFree() {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseNewspaperFree();

        spiceManager.execute(request, newReleaseNewspaperFreeKey,
                app.config.AppFeatureFlags.CachePolicy.DEFAULT_DURATION,
                new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult result) {
                        if (!isResultValid(result)) return;
                        newspaperResult = result;
                        newspaperItems = result.getResult().getSubListSubwidgets();
                        setItems(newspaperItems);
                    }
                }
        );
    }

    /**
     * Paid newspaper reload under the same cache key as the first load. Request failures are
     * silent.
     */
    private void reloadNewReleaseNewspaperPaid() {
        SpringAndroidSpiceRequest request;
        request = ObServiceContext.getInstance().requestNewreleaseNewspaperPaid();

        spiceManager.execute(request,
                newReleaseNewspaperPaidKey,
                app.config.AppFeatureFlags.CachePolicy.DEFAULT_DURATION,
                new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult result) {
                        if (!isResultValid(result)) return;
                        newspaperResult = result;
                        newspaperItems = result.getResult().getSubListSubwidgets();
                        setItems(newspaperItems);
                    }
                }
        );
    }

    /**
     * The toast needs an attached activity, because the text is shown through getActivity(). The
     * loading view and the progress bar are hidden afterwards, so a failed fetch does not leave
     * them spinning.
     */
    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
        hideLoading();
        showGrid();
    }

    /**
     * Retries through the widget-id path with a key built from the base url plus a price marker:
     * tab 0 adds ".new.paid", any other tab adds ".new.free". For example, url "42" on tab 1 loads
     * "42.new.free" for the current contentType.
     */
    @Override
    protected void showError(String url) {
        if (tabIndex == 0) {
            setWidgetKeyAndLoad(url + ".new.paid", contentType);
        } else {
            setWidgetKeyAndLoad(url + ".new.free", contentType);
        }
    }

    /**
     * Records currentType before loading, because loadUrl's reply handler reads it to decide which
     * list to fill. The key is stored in the slot for the type (0 allUrl, 1 bookUrl, 2
     * magazineUrl, 5 disneyUrl, 6 novelUrl), and the progress view is shown. Any other type
     * updates no slot and shows no progress, yet loadUrl still runs and its reply then matches no
     * case, so nothing is shown.
     */
    public void setWidgetKeyAndLoad(String bookUrlKey, int currentType) {
        this.currentType = currentType;
        switch (currentType) {
            case 0:
                allUrl = bookUrlKey;
                showProgress();
                break;

            case 1:
                bookUrl = bookUrlKey;
                showProgress();
                break;

            case 2:
                magazineUrl = bookUrlKey;
                showProgress();
                break;

            case 5:
                disneyUrl = bookUrlKey;
                showProgress();
                break;
            case 6:
                novelUrl = bookUrlKey;
                showProgress();
                break;
        }
        loadUrl(bookUrlKey);
    }

    /**
     * The link opens with the list currently on screen and the clicked position. The currentType
     * and text arguments are not used.
     */
    public void openWidgetLink(WidgetInfo widgetInfo, int currentType, String text, int position) {
        // Passes the shared items list and the fragment's own contentType, not the argument,
        // together with the widget's mature-content flag.
        DeepLinkHandler.openWidgets(widgetInfo.getLinkUrl(), items, position, getActivity(),
                spiceManager, contentType, widgetInfo.isMatureContent());
    }

    /**
     * Sends the paging request to the loader for the given type; DISNEYBOOK, novel and any other
     * type get no paging. totalItemCount becomes the offset: with 48 items shown and a page size
     * of 48, the request covers offsets 48 to 95.
     */
    public void loadMoreSubWidgets(int totalItemCount, int pageSize, int contentType) {
        if (contentType == ContentType.BOOK.getIntValue()) {
            loadMoreBookWidgets(totalItemCount, pageSize);
        } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
            loadMoreMagazineWidgets(totalItemCount, pageSize);
        } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
            loadMoreNewspaperWidgets(totalItemCount, pageSize);
        }
    }

    /**
     * Replaces the reference without copying it. The popup picks up the new list the next time
     * onTabClicked runs.
     */
    public void setTopSellerList(List<WidgetInfo> filter) {
        this.topSellerWidgets = filter;
    }

    /**
     * Switches the list for index to its free view. If the slot key contains "newrelease" in any
     * case, it is swapped for the fixed free key and the matching free loader runs. Otherwise a
     * ".new.paid" marker is replaced by ".new.free" and the list is loaded by widget id. A key
     * with neither form does nothing, and an empty key returns at once.
     */
    @Override
    protected void loadFilterOne(int index) {
        switch (index) {
            case 0:/*magazine*/
                // An empty key means this type has not been loaded yet, so there is nothing to
                // switch.
                if (allUrl.isEmpty()) return;
                if (allUrl.toLowerCase().contains("newrelease")) {
                    allUrl = "0.newrelease_magazine_free";
                    loadNewReleaseMagazineFree();
                } else {
                    int indexOfPrefix = allUrl.indexOf(".new.paid");
                    if (indexOfPrefix != -1) {
                        // Everything from the marker on is dropped before ".new.free" is added:
                        // "7.new.paid" becomes "7.new.free", and "7.new.paid.x" also becomes
                        // "7.new.free".
                        allUrl = allUrl.substring(0, indexOfPrefix) + ".new.free";
                        setWidgetKeyAndLoad(allUrl, ContentType.MAGAZINE.getIntValue());
                    }
                }
                break;
            case 1:/*book*/
                if (bookUrl.isEmpty()) return;
                if (bookUrl.toLowerCase().contains("newrelease")) {
                    bookUrl = "0.newrelease_book_free";
                    loadNewReleaseBookFree();
                } else {
                    int indexOfPrefix = bookUrl.indexOf(".new.paid");
                    if (indexOfPrefix != -1) {
                        // The same marker swap as the magazine case, then a reload under the book
                        // type so bookItems receives the reply.
                        bookUrl = bookUrl.substring(0, indexOfPrefix) + ".new.free";
                        setWidgetKeyAndLoad(bookUrl, ContentType.BOOK.getIntValue());
                    }
                }
                break;
            case 2:/*newspaper*/
                if (magazineUrl.isEmpty()) return;
                if (magazineUrl.toLowerCase().contains("newrelease")) {
                    magazineUrl = "0.newrelease_newspaper_free";
                    // For newspapers the free path goes to reloadNewReleaseNewspaperFree, and the
                    // key stays in magazineUrl.
                    reloadNewReleaseNewspaperFree();
                } else {
                    int indexOfPrefix = magazineUrl.indexOf(".new.paid");
                    if (indexOfPrefix != -1) {
                        magazineUrl = magazineUrl.substring(0, indexOfPrefix) + ".new.free";
                        setWidgetKeyAndLoad(magazineUrl, ContentType.NEWSPAPER.getIntValue());
                    }
                }
                break;

            case 5:/*disney*/
                if (disneyUrl.isEmpty()) return;
                if (disneyUrl.toLowerCase().contains("newrelease")) {
                    disneyUrl = "0.newrelease_disney_free";
                    reloadNewReleaseDisneyFree();
                } else {
                    int indexOfPrefix = disneyUrl.indexOf(".new.paid");
                    if (indexOfPrefix != -1) {
                        disneyUrl = disneyUrl.substring(0, indexOfPrefix) + ".new.free";
                        setWidgetKeyAndLoad(disneyUrl, ContentType.DISNEYBOOK.getIntValue());
                    }
                }
                break;
            case 6:/*novel*/
                if (novelUrl.isEmpty()) return;
                if (novelUrl.toLowerCase().contains("newrelease")) {
                    novelUrl = "0.newrelease_novel_free";
                    reloadNewReleaseNovelFree();
                } else {
                    int indexOfPrefix = novelUrl.indexOf(".new.paid");
                    if (indexOfPrefix != -1) {
                        novelUrl = novelUrl.substring(0, indexOfPrefix) + ".new.free";
                        setWidgetKeyAndLoad(novelUrl, ContentType.NOVEL.getIntValue());
                    }
                }
                break;
        }

    }

    /**
     * This switches to the paid list, mirroring loadFilterOne. It covers magazine (0), book
     * (1), newspaper (2), disney (5) and novel (6). For any other index, nothing loads.
     */
    @Override
    protected void loadFilterZero(int index) {
        switch (index) {
            case 0:/*magazine*/
                if (allUrl.isEmpty()) return;
                if (allUrl.toLowerCase().contains("newrelease")) {
                    allUrl = "0.newrelease_magazine_paid";
                    reloadNewReleaseMagazinePaid();
                } else {
                    // Reverse of the loadFilterOne swap: "7.new.free" becomes "7.new.paid", and a
                    // key without the free marker is left alone with nothing loaded.
                    int indexOfPrefix = allUrl.indexOf(".new.free");
                    if (indexOfPrefix != -1) {
                        allUrl = allUrl.substring(0, indexOfPrefix) + ".new.paid";
                        setWidgetKeyAndLoad(allUrl, ContentType.MAGAZINE.getIntValue());
                    }
                }
                break;
            case 1:/*book*/
                if (bookUrl.isEmpty()) return;
                if (bookUrl.toLowerCase().contains("newrelease")) {
                    bookUrl = "0.newrelease_book_paid";
                    reloadNewReleaseBookPaid();
                } else {
                    int indexOfPrefix = bookUrl.indexOf(".new.free");
                    if (indexOfPrefix != -1) {
                        bookUrl = bookUrl.substring(0, indexOfPrefix) + ".new.paid";
                        setWidgetKeyAndLoad(bookUrl, ContentType.BOOK.getIntValue());
                    }
                }
                break;
            case 2:/*newspaper*/
                if (magazineUrl.isEmpty()) return;
                if (magazineUrl.toLowerCase().contains("newrelease")) {
                    magazineUrl = "0.newrelease_newspaper_paid";
                    reloadNewReleaseNewspaperPaid();
                } else {
                    int indexOfPrefix = magazineUrl.indexOf(".new.free");
                    if (indexOfPrefix != -1) {
                        magazineUrl = magazineUrl.substring(0, indexOfPrefix) + ".new.paid";
                        setWidgetKeyAndLoad(magazineUrl, ContentType.NEWSPAPER.getIntValue());
                    }
                }
                break;

            case 5:/*disney*/
                if (disneyUrl.isEmpty()) return;
                if (disneyUrl.toLowerCase().contains("newrelease")) {
                    disneyUrl = "0.newrelease_disney_paid";
                    reloadNewReleaseDisneyPaid();
                } else {
                    int indexOfPrefix = disneyUrl.indexOf(".new.free");
                    if (indexOfPrefix != -1) {
                        disneyUrl = disneyUrl.substring(0, indexOfPrefix) + ".new.paid";
                        setWidgetKeyAndLoad(disneyUrl, ContentType.DISNEYBOOK.getIntValue());
                    }
                }
                break;
            case 6:/*novel*/
                if (novelUrl.isEmpty()) return;
                if (novelUrl.toLowerCase().contains("newrelease")) {
                    novelUrl = "0.newrelease_novel_paid";
                    reloadNewReleaseNovelPaid();
                } else {
                    int indexOfPrefix = novelUrl.indexOf(".new.free");
                    if (indexOfPrefix != -1) {
                        novelUrl = novelUrl.substring(0, indexOfPrefix) + ".new.paid";
                        setWidgetKeyAndLoad(novelUrl, ContentType.NOVEL.getIntValue());
                    }
                }
                break;
        }
    }

    /**
     * Binds the grid to an adapter over the shared items list, opens a widget's link on click, and
     * pages in more items when the user scrolls to the end.
     */
    @Override
    protected void loadBooks() {
        // The layout resource is 0 because getView builds its own views. getCount reads items
        // directly, so the adapter's own backing list is never used.
        adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled view is reused as is. The casts below rely on USE_FEATURE_VIEW
                // picking the same view class at creation and at reuse.
                if (convertView == null) {
                    if (app.config.AppFeatureFlags.USE_FEATURE_VIEW)
                        convertView = new FeatureBookItemView(getActivity(), spiceManager, contentActionHandler, contentType);
                    else
                        convertView = new TopBookItemView(getContext(), spiceManager, contentActionHandler, contentType);
                }

                if (app.config.AppFeatureFlags.USE_FEATURE_VIEW) {
                    FeatureBookItemView bookItem = (FeatureBookItemView) convertView;
                    bookItem.setInfo(new FeatureWidgetInfoAdapter(items.get(position)));
                    bookItem.setRatingVisible(true);
                } else {
                    TopBookItemView bookItem = (TopBookItemView) convertView;
                    bookItem.setInfo(new FeatureWidgetInfoAdapter(items.get(position)));
                    bookItem.setTitle(position);
                }

                // Records the last position the grid rendered, which is not necessarily the last
                // position clicked.
                selectedIndex = position;

                return convertView;
            }
        };

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // countText's text is passed on but ignored by openWidgetLink.
                openWidgetLink(items.get(position), contentType, countText.getText().toString(), position);
            }
        });

        // Registers through the FragmentTabs instance rather than on the grid directly, so that
        // object controls how scroll events reach this listener.
        FragmentTabs.getInstance().addScrollListener(gridView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No visible rows, as with an empty grid or one not yet laid out, so there is
                // nothing to page.
                if (firstVisibleItem + visibleItemCount == 0) return;
                // Paging fires once the last visible row is the last item. firstLoad is set before
                // the request so later scroll callbacks do not send the same page again. Example:
                // first 0, visible 12, total 12 requests offset 12 with size 48.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !firstLoad) {
                    firstLoad = true;
                    loadMoreSubWidgets(totalItemCount, 48, contentType);
                }
            }
        });
    }

    @Override
    protected void loadUrl(String widgetId) {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(widgetId);

        spiceManager.execute(request,
                "key_v3_melnevex_get_by_widget" + widgetId,
                app.config.AppFeatureFlags.CachePolicy.DEFAULT_DURATION,
                new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        showFetchError();
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult result) {
                        if (!isResultValid(result)) return;
                        // currentType is read when the reply arrives, so a type change after the
                        // request sends these items to the new type's list.
                        switch (currentType) {
                            case 0: {
                                // Clears and refills the existing list in place. This requires
                                // magazineItems to be non-null and to support clear and addAll.
                                magazineItems.clear();
                                magazineItems.addAll(result.getResult().getSubListSubwidgets());
                                setItems(magazineItems);
                                showGrid();
                                break;
                            }

                            case 1: {
                                bookItems.clear();
                                bookItems.addAll(result.getResult().getSubListSubwidgets());
                                setItems(bookItems);
                                showGrid();
                                break;
                            }

                            case 2: {
                                newspaperItems.clear();
                                newspaperItems.addAll(result.getResult().getSubListSubwidgets());
                                setItems(newspaperItems);
                                showGrid();
                                break;
                            }

                            case 5: {
                                disneyItems.clear();
                                disneyItems.addAll(result.getResult().getSubListSubwidgets());
                                setItems(disneyItems);
                                showGrid();
                                break;
                            }

                            case 6: {
                                novelItems.clear();
                                novelItems.addAll(result.getResult().getSubListSubwidgets());
                                setItems(novelItems);
                                showGrid();
                                break;
                            }
                        }

                    }
                }
        );
    }

    @Override
    protected void loadPage(int position, int currentType) {
        switch (currentType) {
            case 0:
                if (position == 0) {
                    allUrl = "0.newrelease_magazine_paid";
                    reloadNewReleaseMagazinePaid();
                } else {
                    allUrl = "0.newrelease_magazine_free";
                    loadNewReleaseMagazineFree();
                }
                break;

            case 1:
                if (position == 0) {
                    bookUrl = "0.newrelease_book_paid";
                    reloadNewReleaseBookPaid();
                } else {
                    bookUrl = "0.newrelease_book_free";
                    loadNewReleaseBookFree();
                }
                break;

            case 2:
                if (position == 0) {
                    magazineUrl = "0.newrelease_newspaper_paid";
                    reloadNewReleaseNewspaperPaid();
                } else {
                    magazineUrl = "0.newrelease_newspaper_free";
                    reloadNewReleaseNewspaperFree();
                }
                break;

            case 5:
                if (position == 0) {
                    disneyUrl = "0.newrelease_disney_paid";
                    reloadNewReleaseDisneyPaid();
                } else {
                    disneyUrl = "0.newrelease_disney_free";
                    reloadNewReleaseDisneyFree();
                }
                break;
            case 6:
                if (position == 0) {
                    novelUrl = "0.newrelease_novel_paid";
                    reloadNewReleaseNovelPaid();
                } else {
                    novelUrl = "0.newrelease_novel_free";
                    reloadNewReleaseNovelFree();
                }
                break;
        }
    }

    @Override
    protected void onTabClicked(View view) {
        if (dialog == null) {
            dialog = new TopSellerPopup(view, ResourceIds.LayoutIds.top_seller_popup, false);
            dialog.setSellerListener(loadListener);
            dialog.setTitleListener(countListener);
        }
        dialog.setWidgets(topSellerWidgets);
        dialog.showPopup();
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onLayoutReplaced() {

    }

    @Override
    protected void startService() {
        if (!bookLoaded)
            loadCategoriesTop();

        // Flag for each type: BOOK uses magazineLoaded, MAGAZINE newspaperLoaded, NEWSPAPER
        // disneyLoaded, DISNEYBOOK novelLoaded and NOVEL audioLoaded, matching what each first
        // load sets.
        if (contentType == ContentType.BOOK.getIntValue()) {
            if (!magazineLoaded)
                loadNewReleaseBookPaid();
        } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
            if (!newspaperLoaded)
                loadNewReleaseMagazinePaid();
        } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
            if (!disneyLoaded)
                loadNewReleaseNewspaperPaid();
        } else if (contentType == ContentType.DISNEYBOOK.getIntValue()) {
            if (!novelLoaded)
                loadNewReleaseDisneyPaid();
        } else if (contentType == ContentType.NOVEL.getIntValue()) {
            if (!audioLoaded)
                loadNewReleaseNovelPaid();
        }
    }

}
