/*
 * Shows a paged grid of audio titles from a widget URL whose trailing /paid or /free segment picks
 * the filter, loads prices for the listed titles, and plays short samples on a MediaPlayer.
 * loadWidget fills the first page, and the scroll listener appends later pages through
 * loadMoreItems. Each load passes its items to fetchPrices, which indexes them by product code in
 * itemsByCode so that applyPrices can write the prices back and refresh the adapter. Item actions
 * arrive through itemListener, and most of them set actionType and open a detail link through
 * BookActionHelper. Sample playback is a toggle: requestSample fetches the sample detail,
 * startPlayback pauses MusicService while the sample plays, and stopping or finishing the sample
 * resumes the service if it had been playing.
 */
package melnevex.libv3.audio.category;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import app.config.AppFeatureFlags;
import app.support.TaggedLog;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookDetail;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookDetailList;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ookbeeme.service.audioapi.AudioWidgetApi;
import melnevex.lib.ookbeeme.service.audioapi.BooleanResponse;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.libv3.purchase.flow.PurchaseFlow2;
import melnevex.libv3.purchase.options.content.CachedContentInfo;
import melnevex.libv3.listener.ShopEventListener;
import melnevex.libv3.service.audio.AudioPriceLoader;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.servicev4.shop.feature.model.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.ui.audio.ItemView.ItemSelectListener;
import melnevex.libv3.ui.audio.topchart.TopAudioItemView;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.dialog.DiscountCartDialog;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.baseclass.BaseFilterFragment;
import melnevex.libv3.ui.topseller.TopSellerPopup;
import melnevex.libv3.utilities.AppUtilities;
import melnevex.libv3.utilities.AudioUtils;
import melnevex.libv3.utilities.BookActionHelper;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.LibraryUtils;

public class AudioCategoryFragment extends BaseFilterFragment<AudioBookInfo2> {


    /**
     * Category list shown in the tab popup. setCategories replaces it whole once loadDefaultWidget
     * succeeds, and it stays empty until then.
     */
    private List<AudioBookInfo2> categories = new ArrayList<>();
    /**
     * Detail of the last sample fetched. onBookRemoved reuses it without a new request when its
     * audio id matches the tapped item's link id.
     */
    private AudioBookDetail currentSample;
    private AudioWidgetApi audioApi = UserSessionManager.getInstance().getUserClient().getAudioPlayerApi();
    private boolean paused = false;
    private boolean categoriesLoaded = false;
    /**
     * Item whose sample was last toggled. stopPlayback, a failed sample request and sample
     * completion all clear its active-sample flag.
     */
    private AudioBookInfo2 currentItem;
    /**
     * Maps each product code to every item that carries it; fetchPrices fills it and applyPrices
     * reads it. It lives as long as the fragment and is never cleared, so an item passed to
     * fetchPrices twice is listed twice under its code.
     */
    private Map<String, List<AudioBookInfo2>> itemsByCode = new HashMap<>();
    /**
     * Created when the fragment is constructed, so work posted here runs on that thread's looper.
     * applyPrices uses it to refresh the adapter from the price callback.
     */
    private Handler uiHandler = new Handler();
    private String logTag = "AudioCategoriesMainSortItem ";
    /**
     * Records whether MusicService was playing when a sample started; if it was, stopping or
     * finishing the sample resumes it.
     */
    private boolean serviceWasPlaying = false;
    private JsonErrorSpiceRequest audioSpiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    /**
     * Attached to the sample loading dialog in requestSample, so cancelling that dialog stops any
     * sample and drops queued requests.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {


        @Override
        public void onCancel(DialogInterface dialog) {
            stopPlayback();
            // Both managers are checked because sample detail and price requests go through
            // spiceManager, while openAudio uses audioSpiceManager.
            if (spiceManager.getPendingRequestCount() > 0) {
                spiceManager.cancelAllRequests();
            }
            if (audioSpiceManager.getPendingRequestCount() > 0) {
                audioSpiceManager.cancelAllRequests();
            }
        }
    };

    @Override
    protected void loadUrl(String url) {
        loadWidget(url);
    }

    @Override
    protected void loadFilterOne(int position)
    {
        // Switches to the free filter by cutting the URL at /paid, which also drops anything after
        // it. Example: base/0/paid becomes base/0/free. When /paid is absent, as when the free
        // filter is already on, nothing is reloaded.
        int index = newspaperUrl.indexOf("/paid");
        if (index != -1)
        {
            newspaperUrl = newspaperUrl.substring(0, index) + "/free";
            loadWidget(newspaperUrl);
        }
    }

    @Override
    protected void loadFilterZero(int position)
    {
        // Mirror of loadFilterOne: base/0/free becomes base/0/paid, and a URL without /free is
        // left alone.
        int index = newspaperUrl.indexOf("/free");
        if (index != -1)
        {
            newspaperUrl = newspaperUrl.substring(0, index) + "/paid";
            loadWidget(newspaperUrl);
        }
    }

    /**
     * Stores the given list reference, not a copy; loadDefaultWidget passes a freshly built list
     * each time.
     */
    public void setCategories(List<AudioBookInfo2> categories) {
        this.categories = categories;
    }

    @Override
    protected void loadBooks() {
        // The adapter takes its size from items, not from the ArrayAdapter's own storage, so
        // setItems and items.addAll change what the grid shows once the data set is notified.
        adapter = new ArrayAdapter<AudioBookInfo2>(getActivity(), 0) {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View result = convertView;
                TopAudioItemView item;

                // Recycled views are reused as TopAudioItemView. Every view this adapter returns
                // is one, so the cast holds.
                if (result == null) {
                    item = new TopAudioItemView(getContext(), spiceManager, itemListener, contentType);
                } else {
                    item = (TopAudioItemView) result;
                }

                item.setInfo(items.get(position));
                item.setTitle(position);

                return item;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any sample is stopped before the tapped item is opened in its player.
                stopPlayback();
                openItem(items.get(position), items.get(position).getTitle(), items, position);
            }
        });

        FragmentTabs.getInstance().addScrollListener(gridView, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty or not yet laid out list reports zero visible items, so no page load
                // starts for it.
                if (firstVisibleItem + visibleItemCount == 0) {
                    return;
                }
                // reached the end of the list: load the next page
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loaded) {
                    // loaded is set before the request, so later scroll events do not send the
                    // same page again while it stays true.
                    loaded = true;
                    // The offset is the current item count. With 100 items loaded, the next
                    // request starts at offset 100 and asks for up to 20 items.
                    loadMoreItems(totalItemCount, 20);
                }
            }
        });
    }

    /**
     * Requests a page of the current filter's widget starting at offset, appends it to items, and
     * prices the whole list again. Failures are ignored, and an empty page leaves items unchanged.
     */
    private void loadMoreItems(int offset, int top) {
        loaded = true;
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest contentRequest =
                ObServiceContext.getInstance().requestAudioWidget(newspaperUrl, offset, top);
        spiceManager.execute(contentRequest, new RequestListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(ObAudioWidgetCoreRequestResult audioWidgetResponse) {
                if (audioWidgetResponse.getResult().getList().size() == 0) {
                    return;
                }
                items.addAll(audioWidgetResponse.getResult().getList());
                setItems(items);
                // The full list is passed, not only the new page, so the earlier items are mapped
                // again in itemsByCode.
                fetchPrices(items);
            }
        });

    }

    /**
     * Looks up each price's code in itemsByCode, so one price reaches every item that shares that
     * code, such as the same title appearing on two pages.
     */
    private void applyPrices(List<PriceInfo> prices, Map<String, List<AudioBookInfo2>> itemsByCode) {
        for (PriceInfo info : prices) {
            for (AudioBookInfo2 item : itemsByCode.get(info.getCode())) {
                item.setPriceInfo(info.parseToolderPrice());
                Log.i(logTag, "onRequestPriceSuccess : price " + info.getPriceText());
            }
        }

        // The refresh is posted to uiHandler, so the adapter is notified on the thread that built
        // the fragment, whatever thread the price callback runs on.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Action code set by most listener methods before they call openDetail or build a
     * BookActionHelper, both of which receive the value.
     */
    private int actionType = -1;

    /**
     * Receives the actions from each TopAudioItemView. Most of them set actionType and open the
     * item's link through openDetail.
     */
    private ItemSelectListener itemListener = new ItemSelectListener() {

        @Override
        public void onMoreClicked(String bookId, String filter) {
            stopPlayback();
            DeepLinkHandler handler = new DeepLinkHandler(getActivity(), spiceManager);
            handler.loadAudioWidgetTitled(bookId, filter);
        }

        @Override
        public void onAudioInfoClicked(AudioBookInfo2 
        info) {
            actionType = 10;
            openDetail(info.getLinkUrl());
        }

        @Override
        public void onAudioItemClicked(AudioBookInfo2 info, String name) {
            stopPlayback();
            DeepLinkHandler handler = new DeepLinkHandler(getActivity(), spiceManager);
            handler.playAudioItem(info, name);
        }

        @Override
        public void onBookDetailClicked(AudioBookInfo2 info, String bookUrl) {
            actionType = 7;
            openDetail(info.getLinkUrl());
        }

        @Override
        public void onBookPlayClicked(AudioBookInfo2 info) {
            actionType = 8;
            openDetail(info.getLinkUrl());
        }

        @Override
        public void onAudioLongClicked(AudioBookInfo2 info) {
            // The audio opens through audioSpiceManager, which runs only between onStart and
            // onStop.
            actionType = 14;
            stopPlayback();
            AudioUtils.openAudio(getActivity(), info.getLinkId(), audioSpiceManager);
        }

        @Override
        public void onBookBuyClicked(AudioBookInfo2 info) {
            actionType = 9;
            openDetail(info.getLinkUrl());
        }

        @Override
        public void onSectionMoreClicked(String bookId, ActionMenu menu) {
            // All three helper calls share one BookActionHelper built with ContentType.BOOK and
            // this actionType.
            actionType = 2;
            BookActionHelper handler = new BookActionHelper(getActivity(), ContentType.BOOK.getIntValue(), actionType, spiceManager);
            handler.loadUserWishList(bookId, menu);
            handler.shareAudioByUrl(bookId);
            handler.loadAudioWidget(bookId);
        }

        @Override
        public void onSectionShown(String newspaper, ActionMenu menu) {
            actionType = 3;
            openDetail(newspaper);
        }

        @Override
        public void onBookRemoved(AudioBookInfo2 info) {
            // Toggles sample playback. A second tap on the item already playing stops it and
            // returns, while a tap on another item stops the first sample and starts the new one.
            if ((currentItem != null && currentItem.isActiveSample())) {
                stopPlayback();
                if (currentItem.getLinkIdAsInt() == info.getLinkIdAsInt()) {
                    return;
                }
            }
            currentItem = info;
            currentItem.setActiveSample(true);
            // A sample already fetched for this audio id plays again without a request; otherwise
            // requestSample fetches it and shows its own cancellable loading dialog.
            if (currentSample != null && currentSample.getAudioId() == currentItem.getLinkIdAsInt()) {
                // The prepared listener in startPlayback dismisses this dialog.
                loadingDialog.show(false, "Loading");
                startPlayback();
            } else {
                requestSample();
            }
        }

        @Override
        public void onSectionItemScrolled(String link, ActionMenu actionMenu, int linkId) {
            actionType = 4;
            BookActionHelper bookActionHelper = new BookActionHelper(getActivity(), ContentType.AUDIO.getIntValue(), actionType, spiceManager);
            bookActionHelper.addToWishListFromUrl(link);
        }

        @Override
        public void onBookShareClicked(AudioBookInfo2 info) {
            actionType = 15;
            openDetail(info.getLinkUrl());
        }

        @Override
        public void onAudioFavoriteToggled(AudioBookInfo2 info) {
            // The wait dialog is dismissed on request success and failure, and at once when no
            // request is sent.
            final AutoDismissDialog dialog = new AutoDismissDialog(getActivity());
            dialog.show(false, getString(melnevex.libv3.R.string.wp));
            // Only registered users send the request; for anyone else the wait dialog simply
            // closes.
            if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                // Sends the account token and the item's link id. The value in the returned
                // BooleanResponse says whether the item was added.
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAudioApi().getFreeAudioRequest(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), info.getLinkId(), 2);
                spiceManager.execute(request, new RequestListener<BooleanResponse>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        dialog.dismissDialog();
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onRequestSuccess(BooleanResponse booleanResponse) {
                        dialog.dismissDialog();
                        if (booleanResponse.getData().getValue()) {
                            Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                dialog.dismissDialog();
            }
        }

        @Override
        public void onBookAddedToPlaylist(AudioBookInfo2 info) {

        }

        @Override
        public void onGridItemClicked(AudioBookInfo2 data, String clickedView, AudioBookInfo2 otherData, int position) {
            stopPlayback();
            DeepLinkHandler handler = new DeepLinkHandler(getActivity(), spiceManager);
            handler.playAudioItem(data, clickedView);
        }

        @Override
        public void onBookDownloadClicked(AudioBookInfo2 info) {
            actionType = 5;
            // The access check uses the current account's user id. With access the audio opens at
            // once; without it the purchase options are shown.
            if (LibraryUtils.getInstance2().checkAccessWithContext(getActivity(), ContentType.AUDIO.getIntValue(), info.getLinkId(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())) {
                stopPlayback();
                AudioUtils.openAudio(getActivity(), info.getLinkId(), audioSpiceManager);
                return;
            }
            showPurchaseDialog(info);
        }

        @Override
        public void onAudioMenuClicked(AudioBookInfo2 data, View v) {
           // The menu action goes through the same sample toggle as onBookRemoved.
           onBookRemoved(data);
        }
    };

    /**
     * Opens the tapped item through DeepLinkHandler.playAudioItem, the same path
     * onAudioItemClicked uses.
     */
    private void openItem(AudioBookInfo2 info, String title, List<AudioBookInfo2> chapters, int index) {
        DeepLinkHandler handler = new DeepLinkHandler(getActivity(), spiceManager);
        handler.playAudioItem(info, title);
    }

    /**
     * Loads the link's audio widget through BookActionHelper with the current actionType, so
     * callers set actionType first.
     */
    private void openDetail(String link) {
        BookActionHelper handler = new BookActionHelper(getActivity(), ContentType.AUDIO.getIntValue(), actionType, spiceManager);
        handler.loadAudioWidget(link);
    }

    /**
     * Stops any sample, then shows the purchase options for the item, using this fragment's child
     * fragment manager.
     */
    private void showPurchaseDialog(AudioBookInfo2 info2) {
        stopPlayback();
        PurchaseFlow2 flow = new PurchaseFlow2(new CachedContentInfo(info2), getActivity(), spiceManager) {
            @Override
            public void onPurchaseComplete() {
                pageListener.onDetach();
            }
        };
        flow.showOptions(getChildFragmentManager());
    }

    /**
     * Shared by loadWidget failures and isResultValid. Besides the toast, it hides the loading
     * view.
     */
    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
        hideLoading();
    }

    /**
     * Only onSwipeStart does anything here, showing the discount cart dialog; every other callback
     * is empty.
     */
    private ShopEventListener pageListener = new ShopEventListener() {

        @Override
        public void onPriceClick(View v, String id, String name, int position) {

        }

        @Override
        public void onLikeClick(View v, String id, String name, int position) {

        }

        @Override
        public void onCommentClick(View v, String id, String name, int position) {

        }

        @Override
        public void onShareClick(String id, String name, int position) {

        }

        @Override
        public void onTagClick(String title) {

        }

        @Override
        public void onTitleClick(View v, String id, String name, int position) {

        }

        @Override
        public void onCoverClick(View v, String id, String name, int position) {

        }

        @Override
        public void onImageClick(View v, String id, String name, int position) {

        }

        @Override
        public void onWidgetClick(WidgetInfo widget, int position) {

        }

        @Override
        public void onBookClick(BookInfo book, int position) {

        }

        @Override
        public void onBannerClick(View v, String id, String name, int position) {

        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onRefreshStart() {

        }

        @Override
        public void onSearchOpen() {

        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onLoaded() {

        }

        @Override
        public void onErrorShown() {

        }

        @Override
        public void onAttach() {

        }

        @Override
        public void onDetach() {
        }

        @Override
        public void onSwipeStart() {
            DiscountCartDialog.getInstance().show(getFragmentManager(), "");
        }

        @Override
        public void onSwipeEnd() {
        }

        @Override
        public void onTabSelected(int index) {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onMoreClick() {

        }

        @Override
        public void onActionClick(View v, String id, String name, int position) {

        }

        @Override
        public void onScrollTop() {
        }

        @Override
        public void onPageChanged() {

        }

        @Override
        public void onFollowToggle(String id, boolean toggle) {
        }

        @Override
        public void onScrolled(int dx, int dy) {
        }

        @Override
        public void onPreviousPage() {

        }

        @Override
        public void onNextPage() {

        }

        @Override
        public void onCloseSearch() {

        }

        @Override
        public void onShowMenu() {

        }

        @Override
        public void onHideMenu() {

        }
    };

    public AudioCategoryFragment(int index, TabCallbacks callbacks) {
        super(index, callbacks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts on the paid filter. loadFilterOne and loadFilterZero switch filters only when the
        // URL holds the /paid or /free suffix set here.
        newspaperUrl = AppFeatureFlags.AUDIO_WIDGET_URL + "/0/paid";
    }

    @Override
    protected void loadPage(int index, int limit) {

    }

    private void loadWidget(String url) {
        // Loads the first page, from offset 0 with up to 100 items, and replaces whatever the grid
        // held.
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest contentRequest =
                ObServiceContext.getInstance().requestAudioWidget(url, 0, 100);
        spiceManager.execute(contentRequest, new RequestListener<ObAudioWidgetCoreRequestResult>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showFetchError();
                showGrid();
            }

            @Override
            public void onRequestSuccess(final ObAudioWidgetCoreRequestResult audioWidgetResponse) {
                // An invalid result has already shown the error and hidden loading inside
                // isResultValid.
                if (isResultValid(audioWidgetResponse) == false) return;
                hideLoading();
                bookItems = audioWidgetResponse.getResult().getList();

                // Prices are requested before setItems, but they come back later through the
                // callback, which refreshes the adapter then.
                fetchPrices(bookItems);

                setItems(bookItems);
                bookLoaded = true;
            }

        });
    }

    /**
     * A result counts as valid only when getResult neither throws nor returns null, and either
     * failure shows the fetch error. The list inside the result is not checked here.
     */
    private boolean isResultValid(ObAudioWidgetCoreRequestResult audioWidgetResponse) {
        try {
            if (audioWidgetResponse.getResult() == null) {
                showFetchError();
                return false;
            }
        } catch (Exception e) {
            showFetchError();
            return false;
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // audioSpiceManager follows the fragment's start and stop, and it is used only by the
        // openAudio calls and the cancel listener.
        audioSpiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();

        audioSpiceManager.shouldStop();
    }


    @Override
    protected void onTabClicked(View v) {
        // The popup is created once and reused. Its list is refreshed from categories on every
        // click, so a later category load still shows.
        if (dialog == null) {
            dialog = new TopSellerPopup(v, melnevex.libv3.R.layout.ba, false);
            dialog.setSellerListener(loadListener);
            dialog.setTitleListener(countListener);
        }

        dialog.setCategories(categories);
        dialog.showPopup();
    }

    @Override
    protected void startService() {
        // Categories are fetched only once. categoriesLoaded turns true only on success, so a
        // failed fetch is tried again the next time this runs.
        if (categoriesLoaded == false) {
            loadDefaultWidget();
        }

        // The grid always reloads on the paid filter here, whatever filter newspaperUrl held
        // before.
        loadWidget(AppFeatureFlags.AUDIO_WIDGET_URL + "/0/paid");
    }

    private void loadDefaultWidget() {
        // Unpaged request for the base widget URL. Its list becomes the popup's categories.
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest contentRequest = ObServiceContext.getInstance().requestAudioWidget(AppFeatureFlags.AUDIO_WIDGET_URL);
        spiceManager.execute(contentRequest, new RequestListener<ObAudioWidgetCoreRequestResult>() {
            // A failed category load is silent: categories keep their earlier value and
            // categoriesLoaded stays false.
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(final ObAudioWidgetCoreRequestResult audioWidgetResponse) {
                if (isResultValid(audioWidgetResponse) == false) return;
                // The items are copied into a new list, so categories does not share the response's
                // list.
                List<AudioBookInfo2> result = new ArrayList<>();
                List<AudioBookInfo2> top = audioWidgetResponse.getResult().getList();
                result.addAll(0, top);
                setCategories(result);
                categoriesLoaded = true;
            }
        });
    }

    @Override
    protected void onLayoutReplaced() {

    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void showError(String url)
    {
        // Reloads the given base URL with the suffix for the current tab: tab 0 gets /paid and any
        // other tab gets /free. Example: base/0 on tab 1 loads base/0/free.
        showProgress();
        if (tabIndex == 0)
        {
            newspaperUrl = url + "/paid";
            loadWidget(newspaperUrl);
        }
        else
        {
            newspaperUrl = url + "/free";
            loadWidget(newspaperUrl);
        }
    }

    /**
     * Plays the sample URL of currentSample, so callers set currentSample first. Preparation is
     * asynchronous, so playback and the dismissal of the loading dialog both happen in the
     * prepared listener.
     */
    private void startPlayback() {
        try {
            getPlayer().setDataSource(currentSample.getSampleFileUrl());
            getPlayer().prepareAsync();
            TaggedLog.debug("Audio.Sample", "Preparing");
            getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The sample player is handed to MusicService together with playbackCallback,
                    // so the service can ask this fragment to stop the sample. Whether the service
                    // was playing is recorded before pauseIfPlaying, so it can be resumed later.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setPlayer(mediaPlayer, playbackCallback);
                        if (MusicService.getInstance().isPlaying()) {
                            serviceWasPlaying = true;
                        } else {
                            serviceWasPlaying = false;
                        }
                    }
                    MusicService.pauseIfPlaying();
                    mediaPlayer.start();
                    loadingDialog.dismissDialog();
                }
            });
            getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // On completion the service drops the sample player, resumes its own audio if
                    // the sample had paused it, and the player is reset for the next
                    // setDataSource.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setPlayer(null, playbackCallback);
                    }
                    if (serviceWasPlaying) {
                        MusicService.playIfPaused();
                    }
                    mediaPlayer.reset();
                    if (currentItem != null) {
                        currentItem.setActiveSample(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always clears the active-sample flag, even when nothing is playing. It stops and resets the
     * player, resumes the service and refreshes the grid only when the player is playing.
     */
    public void stopPlayback() {
        if (currentItem != null) {
            currentItem.setActiveSample(false);
        }
        if (getPlayer().isPlaying()) {
            getPlayer().stop();
            getPlayer().reset();
            if(serviceWasPlaying) {
                MusicService.playIfPaused();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Lets MusicService stop the sample. It is registered with the service in the prepared
     * listener.
     */
    private MusicService.PlayerCallback playbackCallback = new MusicService.PlayerCallback() {
        @Override
        public void onStopSample() {
            stopPlayback();
        }
    };


    private void requestSample() {
        // Cancelling this dialog runs cancelListener, which stops playback and cancels pending
        // requests.
        loadingDialog.showWithCancelListener(false, "Loading", cancelListener);
        int length = currentItem.getLinkUrl().split("/").length;

        // the book id is the last segment of the link url
        String id = currentItem.getLinkUrl().split("/")[length - 1];
        // parseInt needs the last segment to be digits: a link ending in /4521 gives book id 4521,
        // while a non-numeric segment throws NumberFormatException.
        currentItem.setBookId(Integer.parseInt(id));

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = audioApi.getAudioDetailRequest(StorageHelper.folderName, "" + currentItem.getLinkIdAsInt());
        // Cached under audiosample plus the link id for the default duration, so tapping the same
        // item again within that time can be served from the cache.
        spiceManager.execute(request, "audiosample" + currentItem.getLinkIdAsInt(), AppFeatureFlags.CachePolicy.DEFAULT_DURATION, new RequestListener<AudioBookDetailList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                TaggedLog.debug("Audio.Sample", "REQUEST FAILED");
                loadingDialog.dismissDialog();
                // After a failed request the item no longer counts as playing a sample.
                currentItem.setActiveSample(false);
            }

            @Override
            public void onRequestSuccess(AudioBookDetailList audioBookDetailList) {
                // The detail is kept so that a later toggle of the same audio id skips this
                // request.
                currentSample = audioBookDetailList.getData();
                startPlayback();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Every player call in this fragment goes through AppUtilities rather than a field, including
     * those in startPlayback and stopPlayback.
     */
    private MediaPlayer getPlayer() {
        return AppUtilities.getInstance().getPlayer();
    }

    @Override
    public void update(Observable observable, Object o) {
        super.update(observable, o);
        // A stop-playback analytic event from the observed source ends any sample.
        if (o instanceof AnalyticEvent) {
            if (((AnalyticEvent) o).getType() == AnalyticEvent.TYPE_STOP_PLAYBACK) {
                stopPlayback();
            }
        }
    }

    /**
     * Collects the non-empty product ids of the given items, records each item under its id in
     * itemsByCode, and asks AudioPriceLoader for prices, which applyPrices then writes back. Items
     * without a product id are skipped and get no price, and a failed load is only logged.
     */
    private void fetchPrices(List<AudioBookInfo2> bookItems) {
        AudioPriceLoader loader = new AudioPriceLoader(getActivity(), spiceManager);
        List<PriceInfo> priceInfoList = new ArrayList<PriceInfo>();
        ArrayList<String> productIds = new ArrayList<String>();
        for (AudioBookInfo2 item : bookItems) {
            String productId = item.getPaysBuyProductId();
            if (productId != null && !productId.isEmpty()) {
                productIds.add(productId);
                List<AudioBookInfo2> audioItems = itemsByCode.get(productId);
                if (audioItems == null) {
                    audioItems = new ArrayList<>();
                    itemsByCode.put(productId, audioItems);
                }
                audioItems.add(item);
                Log.i(logTag, "Mapping : " + productId + " \n with : " + item.getTitle() + " \n and Free value is " + item.isFree());
            }
        }
        loader.loadPrices(productIds, new AudioPriceLoader.PriceCallback() {
            @Override
            public void onPricesLoaded(ArrayList<PriceInfo> prices) {
                // priceInfoList starts empty and is filled here from the callback before
                // applyPrices reads it.
                priceInfoList.clear();
                priceInfoList.addAll(prices);
                Log.i(logTag, "onRequestPriceSuccess : ");

                applyPrices(priceInfoList, itemsByCode);
            }

            @Override
            public void onError() {
                Log.i(logTag, "onRequestPriceFail");
            }
        });
    }
}
