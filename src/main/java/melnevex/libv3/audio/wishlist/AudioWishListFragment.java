/*
 * Shows the signed-in user's audio wishlist in a grid and lets the user play short samples, open
 * details, buy, or add free titles from each cell. loadAudio requests the wishlist and keeps its
 * widgets in libraryItems. loadItemPrices then groups those items by product id in itemsByCode and
 * asks AudioPriceLoader for prices. The grid is filled through setItems only after prices are
 * applied or the price request fails. Cell callbacks go through itemListener: sample playback uses
 * the shared MediaPlayer from AppUtilities and pauses and resumes MusicService around it, and most
 * other actions set pendingAction before handing a link to BookActionHelper.
 */
package melnevex.libv3.audio.wishlist;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import app.config.AppFeatureFlags;
import melnevex.lib.app.AppConfig;
import melnevex.lib.audio.download.OfflineAudioHelper;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.AppContext;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookDetail;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookDetailList;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfoList;
import melnevex.lib.ookbeeme.service.audioapi.AudioWidgetApi;
import melnevex.lib.ookbeeme.service.audioapi.BooleanResponse;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.purchase.flow.PurchaseFlow2;
import melnevex.libv3.purchase.options.content.CachedContentInfo;
import melnevex.libv3.listener.ShopEventListener;
import melnevex.libv3.listener.SingleActionListener;
import melnevex.libv3.service.audio.AudioPriceLoader;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.servicemanager.ApiUrls;
import melnevex.libv3.ui.audio.ItemView.FeatureBookAudioItemView;
import melnevex.libv3.ui.audio.ItemView.ItemSelectListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.dialog.DiscountCartDialog;
import melnevex.libv3.ui.base.dialog.LoadingDialog;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.baseclass.BaseWishlistFragment;
import melnevex.libv3.utilities.AppUtilities;
import melnevex.libv3.utilities.BookActionHelper;
import melnevex.libv3.utilities.DeepLinkHandler;
import app.support.TaggedLog;

/**
 * Wishlist screen for AudioBookInfo2 items; fields used here but not declared, such as items,
 * adapter, spiceManager, loadingDialog, rootView and hasLoaded, are inherited from
 * BaseWishlistFragment.
 */
public class AudioWishListFragment extends BaseWishlistFragment<AudioBookInfo2> {
    /**
     * Last sample detail that was loaded; when the same link id is picked again, onBookRemoved
     * plays from it without a new request.
     */
    private AudioBookDetail audioSample;
    /**
     * Item whose sample is playing or was played last; its active-sample flag is what makes a
     * second tap on the same item stop playback.
     */
    private AudioBookInfo2 selectedItem;
    private AutoDismissDialog progressDialog;
    /**
     * Read once when the fragment is constructed, from whatever user client the session singleton
     * holds at that moment.
     */
    private AudioWidgetApi audioPlayerApi = UserSessionManager.getInstance().getUserClient().getAudioPlayerApi();
    private boolean sampleRequested = false;
    /**
     * Wishlist widgets from the last successful load; both price callbacks hand this list to
     * setItems.
     */
    private List<AudioBookInfo2> libraryItems = new ArrayList<>();
    private String logTag = "AudioWishListMainSortViewFragment";
    /**
     * Second request manager alongside the inherited spiceManager; it is started in onStart, told
     * to stop in onStop, used for offline opening and cancelled when the loading dialog is
     * cancelled.
     */
    JsonErrorSpiceRequest audioSpiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    /**
     * Maps a product id to every wishlist item with that id, so one returned price can be applied
     * to several items.
     */
    private Map<String, List<AudioBookInfo2>> itemsByCode = new HashMap<>();
    /**
     * Action code set by each listener callback just before a BookActionHelper is built; -1 until
     * the first such callback.
     */
    private int pendingAction = -1;

    @Override
    public void update(Observable observable, Object o) {
        super.update(observable, o);
    }

    /**
     * Receives every callback from the grid's item views; each FeatureBookAudioItemView is created
     * with this listener.
     */
    private ItemSelectListener itemListener = new ItemSelectListener() {
        @Override
        public void onAudioMenuClicked(AudioBookInfo2 bookInfo, View view) {
            // The menu button of a cell toggles that item's sample through the same path as
            // onBookRemoved.
            onBookRemoved(bookInfo);
        }

        @Override
        public void onMoreClicked(String author, String bookId) {

        }

        @Override
        public void onBookRemoved(final AudioBookInfo2 bookInfo) {
            // Toggles sample playback. Example: tapping A starts A; tapping A again finds A
            // active, stops it and returns; tapping B while A plays stops A and then starts B.
            if (selectedItem != null) {
                if (selectedItem.isActiveSample()) {
                    stopSample();
                    if (selectedItem.getLinkIdAsInt() == bookInfo.getLinkIdAsInt()) {
                        return;
                    }
                }
            }
            // The item is flagged active before its detail arrives, so a tap during loading also
            // goes through the stop branch above.
            selectedItem = bookInfo;
            selectedItem.setActiveSample(true);

            // A cached detail for the same link id skips the network request; onPrepared dismisses
            // the dialog shown here.
            if (audioSample != null && audioSample.getAudioId() == selectedItem.getLinkIdAsInt()) {
                loadingDialog.show(false, "Loading");
                startSamplePlayback();
                return;
            }

            loadSample();
        }


        @Override
        public void onSectionMoreClicked(String volumeUrl, ActionMenu menu) {
            // The three helper calls below run in this order on one helper created with the BOOK
            // content type and this action code.
            pendingAction = 2;

            BookActionHelper actionHelper = new BookActionHelper(getActivity(), ContentType.BOOK.getIntValue(), pendingAction, AudioWishListFragment.this.spiceManager);
            actionHelper.loadUserWishList(volumeUrl, menu);

            actionHelper.shareAudioByUrl(volumeUrl);
            actionHelper.loadAudioWidget(volumeUrl);
        }

        @Override
        public void onSectionShown(String volumeUrl, ActionMenu menu) {
            pendingAction = 3;
            openAudioDetail(volumeUrl);
        }

        @Override
        public void onSectionItemScrolled(String volumeUrl, ActionMenu menu, final int position) {
            // Adds the linked book to the wishlist; when the helper reports a removal, the cell at
            // the position given to this callback is dropped from items and the grid is redrawn.
            pendingAction = 4;

            BookActionHelper actionHelper = new BookActionHelper(getActivity(), ContentType.BOOK.getIntValue(), pendingAction, AudioWishListFragment.this.spiceManager);
            actionHelper.addToWishListFromUrl(volumeUrl);

            actionHelper.setActionCallback(new BookActionHelper.ActionCallback() {
                @Override
                public void onRemoved() {
                    items.remove(position);
                    refreshAdapter();
                }

                @Override
                public void onAdded() {

                }
            });
        }

        @Override
        public void onAudioInfoClicked(AudioBookInfo2 itemModel) {
            pendingAction = 10;
            openAudioDetail(itemModel.getLinkUrl());
        }

        @Override
        public void onAudioLongClicked(final AudioBookInfo2 itemModel) {
            pendingAction = 14;
            stopSample();

            UserLibraryInfo parent = OrmUserLibraryDatabaseManager.getInstance(getContext(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText())
                    .getUserLibraryInfoByIssueCode(itemModel.getLinkId());
            if (parent == null) {
                return;
            }

            // The CDN and server URLs are both chosen by the record's isBeBuffet flag.
            OfflineAudioHelper.openAudioBook(getContext(), ApiUrls.getCdnUrl(parent.isBeBuffet()), ApiUrls.getServerUrl(parent.isBeBuffet()),
                    parent, audioSpiceManager, new LoadingDialog(getContext()));
        }

        @Override
        public void onBookDownloadClicked(AudioBookInfo2 itemModel) {
            stopSample();
            pendingAction = 5;
            new PurchaseFlow2(new CachedContentInfo(itemModel), getActivity(), spiceManager) {
                @Override
                public void onPurchaseComplete() {
                    loadingListener.onDetach();
                }
            }.showOptions(getChildFragmentManager());
        }

        @Override
        public void onAudioFavoriteToggled(AudioBookInfo2 itemModel) {
            final AutoDismissDialog dialog = new AutoDismissDialog(getActivity());
            dialog.show(false, getString(ResourceIds.StringIds.progress_message));
            // The progress dialog is shown before the login check; when the user is not logged in
            // no request is made and it is dismissed at once.
            if (UserSessionManager.getInstance().getUserSession().isRegistered()) {

                // Asks the server to add the free title, identified by its link id, to the user's
                // library with the account token.
                SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAudioApi().getFreeAudioRequest(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), itemModel.getLinkId(), 2);
                spiceManager.execute(request, new RequestListener<BooleanResponse>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        dialog.dismissDialog();
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onRequestSuccess(BooleanResponse booleanResponse) {
                        dialog.dismissDialog();
                        // The request can succeed while the server answers false; that case shows
                        // the same failure message as a request failure.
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
        public void onBookAddedToPlaylist(AudioBookInfo2 bookInfo) {

        }

        @Override
        public void onBookDetailClicked(AudioBookInfo2 itemModel, String volumeUrl) {
            // This callback and the detail, play, buy and share callbacks below differ only in the
            // action code they set before opening the item's link url.
            pendingAction = 7;
            openAudioDetail(itemModel.getLinkUrl());
        }

        @Override
        public void onBookPlayClicked(AudioBookInfo2 itemModel) {
            pendingAction = 8;
            openAudioDetail(itemModel.getLinkUrl());
        }

        @Override
        public void onBookBuyClicked(AudioBookInfo2 itemModel) {
            pendingAction = 9;
            openAudioDetail(itemModel.getLinkUrl());
        }

        @Override
        public void onGridItemClicked(AudioBookInfo2 itemModel, String authorName, AudioBookInfo2 innerModel, int listPos) {

        }

        @Override
        public void onBookShareClicked(AudioBookInfo2 itemModel) {
            pendingAction = 15;
            openAudioDetail(itemModel.getLinkUrl());
        }

        @Override
        public void onAudioItemClicked(AudioBookInfo2 itemModel, String itemType) {

        }
    };

    /**
     * Hands the item and the given string to DeepLinkHandler.playAudioItem; the item click
     * listener passes the item's title as that string.
     */
    protected void showItemMenu(final AudioBookInfo2 audioBookInfo2, String linkUrl, List<AudioBookInfo2> items, final int position) {
        DeepLinkHandler handler = new DeepLinkHandler(getActivity(), spiceManager);
        handler.playAudioItem(audioBookInfo2, linkUrl);
    }


    /**
     * Default constructor used by the framework; it selects the AUDIO content type and has no tab
     * callbacks.
     */
    public AudioWishListFragment() {
        this(ContentType.AUDIO.getIntValue(), null);
    }

    public AudioWishListFragment(int serviceType, TabCallbacks callbacks) {
        super(serviceType, callbacks);
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
    }

    @Override
    protected void initViewsHook() {
        super.initViewsHook();
        // Runs after the base class has built rootView, which must contain the wishlist grid.
        final GridView gridView = (GridView) rootView.findViewById(ResourceIds.ViewIds.wishlist_grid);
        progressDialog = new AutoDismissDialog(getActivity());

        // The adapter keeps no data of its own: count and cells are read from the inherited items
        // list, so the grid changes only when items changes and the base class refreshes this
        // adapter field.
        gridView.setAdapter(adapter = new ArrayAdapter<AudioBookInfo2>(getActivity(), 0) {

            @Override
            public int getCount() {
                // Until the first load sets items, the grid reports zero cells instead of failing.
                return items == null ? 0 : items.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells can be cast safely because this adapter only ever creates
                // FeatureBookAudioItemView cells.
                FeatureBookAudioItemView audioItemView = (FeatureBookAudioItemView) (convertView == null ? new FeatureBookAudioItemView(getContext(), itemListener, spiceManager, getActivity()) : convertView);
                audioItemView.setInfo(items.get(position));
                audioItemView.setPositionInfo(position);
                return audioItemView;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the cell body, not on its buttons, goes to showItemMenu.
                showItemMenu(items.get(position), items.get(position).getTitle(), items, position);
            }
        });
        // Registered through the FragmentTabs singleton so tab-level scroll handling also sees
        // this grid.
        FragmentTabs.getInstance().addScrollListener(gridView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Zero means nothing is laid out yet, so an empty grid does not count as reaching
                // the end.
                if (firstVisibleItem + visibleItemCount == 0) {
                    return;
                }
                // Fires when the last cell is visible. Example: first 40, visible 8, total 48
                // gives 48, so onPageSelected(48, 48) runs once while hasLoaded stays true.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (!hasLoaded) {
                        hasLoaded = true;
                        onPageSelected(totalItemCount, 48);
                    }
                }
            }
        });
    }

    @Override
    public void setListener(SingleActionListener listener) {
        super.setListener(listener);
    }

    @Override
    protected void loadAudio() {
        super.loadAudio();
        String accessToken = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken();
        int userId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId();

        // Without an application context the parental-control flag is treated as off.
        boolean readerAssist = AppConfig.getInstance().getContext() != null ? AppPreferences.isParentalControlOn(AppConfig.getInstance().getContext()) : false;

        SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient()
                .getAudioApi().getWishlistRequest(accessToken, 2, userId, StorageHelper.folderName, readerAssist);
        spiceManager.execute(request, new RequestListener<AudioBookInfoList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // On failure only the refresh indicator stops; the grid keeps what it showed.
                stopRefresh(true);
            }

            @Override
            public void onRequestSuccess(AudioBookInfoList audioInfoList) {
                stopRefresh(true);

                // A response without data or widgets is dropped without changing the view.
                boolean valid = hasItems(audioInfoList);
                if (!valid) {
                    return;
                }

                loading = true;
                // An empty widget list shows the empty state and requests no prices.
                if (audioInfoList.getData().getWidgets().size() == 0) {
                    showEmpty();
                    return;
                }
                showGrid();
                // The widgets are kept here; the grid is filled only when the price request
                // finishes, in either of its callbacks.
                libraryItems = audioInfoList.getData().getWidgets();
                if (requesting) {
                    loadItemPrices(libraryItems);
                } else {
                    loadItemPrices(libraryItems);
                }
            }
        });
    }

    /**
     * Any exception while reading the response, as well as null data or widgets, counts as no
     * items.
     */
    private boolean hasItems(AudioBookInfoList audioInfoList) {
        try {
            if (audioInfoList.getData() != null) {
                if (audioInfoList.getData().getWidgets() != null) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * The dialog's cancel listener stops the sample and cancels pending requests on both request
     * managers.
     */
    private void loadSample() {
        loadingDialog.showWithCancelListener(false, "Loading", cancelListener);

        // the book id is the last path segment of the link url
        int length = selectedItem.getLinkUrl().split("/").length;
        // Example: a link url ending in ".../audio/1234" splits into segments whose last is
        // "1234", giving book id 1234; the segment must be numeric for parseInt.
        int bookId = Integer.parseInt(selectedItem.getLinkUrl().split("/")[length - 1]);
        selectedItem.setBookId(bookId);
        SpringAndroidSpiceRequest request = audioPlayerApi.getAudioDetailRequest(StorageHelper.folderName, "" + selectedItem.getLinkIdAsInt());
        // The cache key holds the link id, so repeat requests for the same item within the default
        // expiry come from the cache.
        spiceManager.execute(request, "audiosample" + selectedItem.getLinkIdAsInt(), AppFeatureFlags.CachePolicy.DEFAULT_EXPIRY, new RequestListener<AudioBookDetailList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failed detail request is only logged; no playback starts.
                TaggedLog.debug("Audio.Sample", "REQUEST FAILED");
            }

            @Override
            public void onRequestSuccess(AudioBookDetailList audioInfoList) {
                // The detail is stored before playback so a later tap on the same item can reuse
                // it.
                audioSample = audioInfoList.getData();
                startSamplePlayback();
            }
        });
    }

    /**
     * Uses the content type AUDIO and whatever pendingAction the calling callback set just before.
     */
    private void openAudioDetail(String linkUrl) {
        new BookActionHelper(getActivity(), ContentType.AUDIO.getIntValue(), pendingAction, AudioWishListFragment.this.spiceManager).loadAudioWidget(linkUrl);
    }

    public void stopSample() {
        // Clearing the flag first means the next tap on this item starts a sample instead of
        // stopping one.
        if (selectedItem != null) {
            selectedItem.setActiveSample(false);
        }
        if (getSamplePlayer().isPlaying()) {
            getSamplePlayer().stop();
        }
        // Reset runs whether or not the player was playing, which leaves the shared player ready
        // for the next setDataSource.
        getSamplePlayer().reset();
    }

    /**
     * One player shared through the AppUtilities singleton, so a sample started from another
     * screen is stopped and reset here too.
     */
    private MediaPlayer getSamplePlayer() {
        return AppUtilities.getInstance().getPlayer();
    }

    /**
     * Collects the product ids to price and records which items each id belongs to. Example: items
     * A and B with id "x" and C with none give ids ["x", "x"] and map "x" to [A, B]; C is skipped
     * and keeps no price.
     */
    private void loadItemPrices(List<AudioBookInfo2> items) {
        AudioPriceLoader audioPriceLoader = new AudioPriceLoader(getActivity(), spiceManager);
        ArrayList<String> ims = new ArrayList<>();
        final List<PriceInfo> prices = new ArrayList<>();

        for (AudioBookInfo2 item : items) {
            final String im = item.getPaysBuyProductId();
            // Items with a null or empty product id are left out of both the request and the map.
            if (im == null || im.isEmpty()) {
                continue;
            }
            ims.add(im);
            // Entries are added to the shared map, so items with the same id from different calls
            // end up under one key.
            List<AudioBookInfo2> mapItems = itemsByCode.get((im));
            if (mapItems == null) {
                mapItems = new ArrayList<>();
                itemsByCode.put(im, mapItems);
            }
            mapItems.add(item);
            Log.i(logTag, "Mapping : " + im + " \n with : " + item.getTitle() + " \n and Free value is " + item.isFree());
        }

        audioPriceLoader.loadPrices(ims, new AudioPriceLoader.PriceCallback() {
            @Override
            public void onPricesLoaded(ArrayList<PriceInfo> loadedPrices) {
                prices.clear();
                prices.addAll(loadedPrices);
                Log.i(logTag, "onRequestPriceSuccess : ");
                // The success path hands the whole result and the map to applyPrices, which also
                // fills the grid.
                applyPrices(loadedPrices, itemsByCode);
            }

            @Override
            public void onError() {
                Log.i(logTag, "onRequestPriceFail");
                // On a price error the grid is still filled, only without prices.
                stopRefresh(true);
                setItems(libraryItems);

            }
        });
    }

    /**
     * Each returned price is looked up by its code in the map and parsed onto every item filed
     * under that code.
     */
    private void applyPrices(List<PriceInfo> result, Map<String, List<AudioBookInfo2>> itemsByCode) {
        for (PriceInfo priceInfo : result) {
            for (AudioBookInfo2 item : itemsByCode.get(priceInfo.getCode())) {
                item.setPriceInfo(priceInfo.parseToolderPrice());
                Log.i(logTag, "onRequestPriceSuccess : price " + priceInfo.getPriceText());
            }
        }
        // The grid is filled after prices arrive. If the price request fails, applyPrices is
        // never called and the error callback fills the grid without prices.
        stopRefresh(true);
        setItems(libraryItems);
    }

    /**
     * Records whether the main player was playing when the sample started, so completion resumes
     * it only in that case.
     */
    private boolean wasPlaying = false;
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the loading dialog stops any sample and cancels pending requests on both
            // request managers, so a late response cannot start playback.
            stopSample();
            if (spiceManager.getPendingRequestCount() > 0) {
                spiceManager.cancelAllRequests();
            }
            if (audioSpiceManager.getPendingRequestCount() > 0) {
                audioSpiceManager.cancelAllRequests();
            }
        }
    };

    /**
     * Prepares the stored sample asynchronously; the listeners set below start it once prepared
     * and restore the main player when it ends.
     */
    private void startSamplePlayback() {
        try {
            // setDataSource is called on the shared player without a reset first, so it relies on
            // stopSample having reset the player; stopSample resets it whether or not it is
            // playing.
            getSamplePlayer().setDataSource(audioSample.getSampleFileUrl());
            getSamplePlayer().prepareAsync();
            TaggedLog.debug("Audio.Sample", "Preparing");
            getSamplePlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // The player is registered with MusicService, which can then stop the sample
                    // through playbackListener.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setSamplePlayer(player, playbackListener);
                        if (MusicService.getInstance().isPlaying()) {
                            wasPlaying = true;
                        } else {
                            wasPlaying = false;
                        }

                    }
                    // The main player is paused even when no MusicService instance exists, and the
                    // sample starts only after that pause.
                    MusicService.pausePlayback();
                    player.start();
                    loadingDialog.dismissDialog();
                }
            });

            getSamplePlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (MusicService.getInstance() != null) {
                        // On completion the sample player is unregistered, and the main player
                        // resumes only if it was playing before.
                        MusicService.getInstance().setSamplePlayer(null, playbackListener);
                    }
                    if (wasPlaying) {
                        MusicService.resumePlayback();
                    }
                }
            });
        } catch (IOException e) {
            // A data-source error is only printed; no playback starts.
            e.printStackTrace();
        }
    }

    /**
     * Lets MusicService stop the sample through this fragment's stopSample, which also clears the
     * selected item's flag.
     */
    private MusicService.PlayerCallback playbackListener = new MusicService.PlayerCallback() {
        @Override
        public void onStopSample() {
            stopSample();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Ties the secondary request manager to the activity for as long as the fragment is
        // visible.
        audioSpiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the start in onStart, so requests on this manager stop with the fragment.
        audioSpiceManager.shouldStop();
    }

    /**
     * Passed to the purchase flow's completion callback; the only method with a body is
     * onSwipeStart.
     */
    private ShopEventListener loadingListener = new ShopEventListener() {
        @Override
        public void onTitleClick(View v, String code, String price, int count) {

        }

        @Override
        public void onImageClick(View v, String code, String price, int count) {

        }

        @Override
        public void onDetach() {

        }

        @Override
        public void onLikeClick(View v, String code, String price, int count) {

        }

        @Override
        public void onAttach() {

        }

        @Override
        public void onScrolled(int itemCount, int minItem) {

        }

        @Override
        public void onNextPage() {

        }

        @Override
        public void onPreviousPage() {

        }

        @Override
        public void onPageChanged() {

        }

        @Override
        public void onScrollTop() {

        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onRefreshStart() {

        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onCommentClick(View v, String contentId, String agentCode, int quantity) {

        }

        @Override
        public void onShareClick(String originalId, String convertedId, int count) {

        }

        @Override
        public void onPriceClick(View v, String code, String price, int count) {

        }

        @Override
        public void onCoverClick(View v, String code, String price, int count) {

        }

        @Override
        public void onLoaded() {

        }

        @Override
        public void onErrorShown() {

        }

        @Override
        public void onSearchOpen() {

        }

        @Override
        public void onActionClick(View v, String code, String price, int count) {

        }

        @Override
        public void onCloseSearch() {

        }

        @Override
        public void onSwipeEnd() {

        }

        @Override
        public void onTagClick(String typeId) {

        }

        @Override
        public void onFollowToggle(String contentId, boolean consumable) {

        }

        @Override
        public void onBannerClick(View v, String code, String price, int count) {

        }

        @Override
        public void onShowMenu() {

        }

        @Override
        public void onSwipeStart() {
            // Shows the discount cart dialog singleton with the fragment manager and an empty tag.
            DiscountCartDialog.getInstance().show(getFragmentManager(), "");
        }

        @Override
        public void onHideMenu() {

        }

        @Override
        public void onMoreClick() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onTabSelected(int position) {

        }

        @Override
        public void onWidgetClick(WidgetInfo messageObject, int position) {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onBookClick(BookInfo book, int position) {

        }
    };
}
