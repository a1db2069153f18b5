/*
 * Shows a paged grid of shop search results for one content type and keyword, loading further
 * pages from either the alacarte or the buffet shop API when the user scrolls to the end, fetching
 * prices after each change, and playing audio samples on a player obtained from AppUtilities. The
 * fragment's items list is the same list object the ShopListAdapter reads, so pages appended here
 * appear after notifyDataSetChanged. The handlers in itemClickListener set sourceType and then
 * hand off to helpers that open content, open the audio player, change wish lists or start a
 * purchase. Sample playback is coordinated through selectedIndex, currentItem, currentItemView,
 * sampleInfo and the cancelled flag, and pauses MusicService while a sample plays and resumes it
 * afterwards. The spice manager is started in onStart, and the playback and paging code relies on
 * the adapter and loading dialog that onViewCreated creates.
 */
package melnevex.libv3.audiolist;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookDetail;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookDetailList;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ookbeeme.service.audioapi.AudioWidgetApi;
import melnevex.lib.ookbeeme.service.audioapi.BooleanResponse;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.libv3.R;
import melnevex.libv3.listener.IndexListener;
import melnevex.libv3.listener.ShopEventListener;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.BuffetClientService;
import melnevex.libv3.servicev4.price.paysbuy.PaysbuyPriceFetcher;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetItemInfo;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetResult;
import melnevex.libv3.servicev4.shop.search.model.SearchShopResult;
import melnevex.libv3.servicev4.shop.search.model.SearchShopWidgetInfo;
import melnevex.libv3.purchase.flow.PurchaseFlow2;
import melnevex.libv3.purchase.options.content.CachedContentInfo;
import melnevex.libv3.library.holder.AudioSampleHolder;
import melnevex.libv3.library.holder.BookItemViewHolder2;
import melnevex.libv3.library.holder.BookViewHolder;
import melnevex.libv3.library.holder.UserLibraryViewHolder;
import melnevex.libv3.shop.item.LibraryItem;
import melnevex.libv3.shop.item.SelectableShopItem;
import melnevex.libv3.shop.item.ShopItem;
import melnevex.libv3.ui.audio.ItemView.ItemSelectListener;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.dialog.DiscountCartDialog;
import melnevex.libv3.ui.feature.FeatureItem;
import melnevex.libv3.utilities.AppUtilities;
import melnevex.libv3.utilities.AudioUtils;
import melnevex.libv3.utilities.BookActionHelper;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.LibraryUtils;

/**
 * Fragment that handles all shop widget list, sample playback
 */
public class ShopAudioFragment extends BaseAnalyticsFragment {

    /**
     * Values for listMode, which picks the API that loadAlacartePage or loadBuffetPage pages from;
     * listMode is an int field that starts at 0, so a fragment is in alacarte mode until
     * setListMode is called.
     */
    public static final int MODE_ALACARTE = 0;
    public static final int MODE_BUFFET = 1;
    /**
     * Created by ensureLoadingDialog during setupRecyclerView; loadSampleAudio, onBookRemoved,
     * playSample and dismissLoading use it without a null check, so they need the view to have
     * been created.
     */
    protected AutoDismissDialog loadingDialog;
    private String keyword;
    private IndexListener callback;
    private ContentType contentType;
    /**
     * One request manager for every request, helper and view holder in this fragment; onStart
     * starts it and onStop asks it to stop.
     */
    private JsonErrorSpiceRequest spiceManager;
    private ShopListAdapter adapter;
    /**
     * Filled by initData and appended to by the paging callbacks; the adapter holds this same
     * reference, not a copy.
     */
    private List<ShopItem> items;
    /**
     * True while a page request is in flight, so the scroll listener does not issue the same page
     * twice; cleared by the append methods and by request failures.
     */
    private boolean loadingMore;
    private int listMode;
    private Handler handler;
    private ContentActions2.ContentActionsBuilder contentActions;
    /**
     * Records whether MusicService was playing at the moment a sample was prepared, so that
     * finishing or stopping the sample can resume it.
     */
    private boolean musicServiceWasPlaying;
    /**
     * Set by each click handler before it builds a BookActionHelper, which receives the value as
     * it stands; it stays -1 until the first handler that sets it runs.
     */
    private int sourceType = -1;
    /**
     * Read once at construction from the current user client, so a user session must exist when
     * the fragment is constructed.
     */
    private AudioWidgetApi audioApi;

    /**
     * Gives an empty item list and no content type, keyword or index listener.
     */
    public ShopAudioFragment() {
        this(new ArrayList<ShopItem>(), null, null, null);
    }

    /**
     * The passed list is copied into a new ArrayList by initData, so later appends change only the
     * fragment's own list and never the caller's.
     */
    public ShopAudioFragment(List<ShopItem> items, ContentType type, String keyword, IndexListener listener) {
        this.items = new ArrayList<>();
        this.spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
        this.loadingMore = false;
        initialPosition = -1;
        this.handler = new Handler();
        this.musicServiceWasPlaying = false;
        // -1 means no sample holder has reported a position yet.
        selectedIndex = -1;
        this.audioApi = UserSessionManager.getInstance().getUserClient().getAudioPlayerApi();
        initData(items, type, keyword, listener);
    }

    private final int initialPosition;

    /**
     * Adapter position last reported by an AudioSampleHolder; onBookRemoved uses it to index
     * items.
     */
    private int selectedIndex;

    /**
     * Set on every AudioSampleHolder in onBindViewHolder together with that holder's position,
     * which is how selectedIndex learns which row is playing.
     */
    private AudioSampleHolder.PlaybackListener playbackListener = new AudioSampleHolder.PlaybackListener() {
        @Override
        public void onPlaybackChanged(int position) {
            selectedIndex = position;
        }
    };

    /**
     * Each handler routes a user action on an item to a helper; openContent reads sourceType when
     * it runs, so the handlers that call it set sourceType first.
     */
    private ItemSelectListener itemClickListener = new ItemSelectListener() {
        @Override
        public void onSectionMoreClicked(String titleParam, ActionMenu actionParam) {
            // All three helper calls below receive the same title, in the order wish list, share,
            // widget.
            sourceType = 2;

            String title = titleParam;

            // Unlike the other helpers built here, this one is given the BOOK content type.
            BookActionHelper helper = new BookActionHelper(getActivity(),
                    ContentType.BOOK.getIntValue(),
                    sourceType,
                    spiceManager);

            helper.loadUserWishList(title, actionParam);
            helper.shareAudioByUrl(title);
            helper.loadAudioWidget(title);

        }

        @Override
        public void onSectionShown(String titleParam, ActionMenu actionParam) {
            sourceType = 3;
            openContent(titleParam);
        }

        @Override
        public void onMoreClicked(String titleParam, String actionParam) {
            // Leaves sourceType unchanged.
            new DeepLinkHandler(getActivity(), spiceManager).loadAudioWidgetTitled(titleParam, actionParam);
        }

        @Override
        public void onSectionItemScrolled(String titleParam, ActionMenu actionMenuParam, int position) {
            sourceType = 4;

            BookActionHelper helper = new BookActionHelper(getActivity(),
                    ContentType.AUDIO.getIntValue(),
                    sourceType,
                    spiceManager);

            // Only the URL-based wish list addition runs here; the action menu and position are
            // not used.
            helper.addToWishListFromUrl(titleParam);
        }

        @Override
        public void onBookDownloadClicked(AudioBookInfo2 book) {
            // If in library, then directly play
            sourceType = 5;

            // Checks library access for this AUDIO link id and the signed-in user's id; owned
            // content opens straight in the player, anything else gets the purchase options.
            if (LibraryUtils.getInstance2().checkAccessWithContext(getActivity(),
                    ContentType.AUDIO.getIntValue(),
                    book.getLinkId(),
                    UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())) {
                // Stops any sample first so it does not keep playing under the full player.
                stopPlayback();
                AudioUtils.openAudioPlayer(getActivity(), book.getLinkId(), spiceManager);
            } else {
                // Show Buy
                showBuyDialog(book);
            }
        }

        @Override
        public void onBookPlayClicked(AudioBookInfo2 book) {
            sourceType = 8;

            // sourceType 8 is set just above, so openContent sends it along with the link URL.
            openContent(book.getLinkUrl());
        }

        @Override
        public void onBookDetailClicked(AudioBookInfo2 book, String title) {

            sourceType = 7;

            openContent(book.getLinkUrl());

        }

        @Override
        public void onGridItemClicked(AudioBookInfo2 book, String title, AudioBookInfo2 item, int index) {
            // Does not change sourceType; openAudioDetail stops any sample before handing the book
            // to DeepLinkHandler.
            openAudioDetail(book, title);
        }

        @Override
        public void onBookShareClicked(AudioBookInfo2 book) {
            sourceType = 15;

            openContent(book.getLinkUrl());
        }

        @Override
        public void onBookBuyClicked(AudioBookInfo2 book) {
            sourceType = 9;

            openContent(book.getLinkUrl());
        }

        // Toggles sample playback for the item at selectedIndex. That index comes from the
        // playback listener and stays -1 until a sample was selected; while it is -1, nothing
        // happens.
        @Override
        public void onBookRemoved(AudioBookInfo2 book) {
            if (selectedIndex < 0) {
                return;
            }
            // The item at selectedIndex must implement SelectableShopItem, since the cast is
            // unchecked.
            SelectableShopItem selectedItem = (SelectableShopItem) items.get(selectedIndex);

            // When a sample is active and its view selected, it is stopped first; if the tapped
            // book is the same one, checked both by the item's link id and by the view's issue
            // code parsed as an int, the tap only stops it. Example: current id 42, issue code
            // "42", tapped 42 stops and returns; tapped 43 stops 42 and goes on to start 43.
            if (currentItem != null && currentItemView != null) {
                if (currentItem.isActiveSample() && currentItemView.isSelected()) {
                    stopPlayback();
                    if (currentItem.getLinkIdAsInt() == book.getLinkIdAsInt() &&
                            Integer.parseInt(currentItemView.getIssueCode()) == book.getLinkIdAsInt()) {
                        // Clicked the same item, just stop
                        return;
                    }
                }
            }

            // The new item and view become current before being marked, so a later stopPlayback
            // unmarks the right pair.
            currentItem = book;
            currentItemView = selectedItem;

            currentItem.setActiveSample(true);
            currentItemView.setSelected(true);

            // sampleInfo from an earlier fetch is reused when its audio id matches, skipping the
            // detail request.
            if (sampleInfo != null && sampleInfo.getAudioId() == currentItem.getLinkIdAsInt()) {
                loadingDialog.show(false, "Loading");

                playSample();
            } else {
                loadSampleAudio();
            }

            // Refreshes all rows so the selection and active-sample marks are redrawn.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onAudioItemClicked(AudioBookInfo2 book, String title) {
            openAudioDetail(book, title);
        }

        @Override
        public void onAudioLongClicked(AudioBookInfo2 book) {
            // Stops any sample before opening the full player for this link id.
            sourceType = 14;
            stopPlayback();

            AudioUtils.openAudioPlayer(getActivity(), book.getLinkId(), spiceManager);
        }

        // The loading dialog shown here is a local one that the request callbacks dismiss. Nothing
        // is requested, and no dialog is shown, when the user is not logged in.
        @Override
        public void onAudioFavoriteToggled(AudioBookInfo2 book) {

            final AutoDismissDialog dismissDialog = new AutoDismissDialog(getActivity());

            // The registration check gates both the dialog and the request, so an unregistered
            // user sees nothing happen.
            if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                dismissDialog.show(false, getString(R.string.wp));
                SpringAndroidSpiceRequest reqJSON = UserSessionManager.getInstance().getUserClient().getAudioApi().getFreeAudioRequest(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), book.getLinkId(), 2);
                spiceManager.execute(reqJSON, new RequestListener<BooleanResponse>() {
                    @Override
                    public void onRequestSuccess(BooleanResponse response) {
                        dismissDialog.dismissDialog();

                        // The toast depends only on the boolean in the response data; a request
                        // failure shows the same failure toast.
                        if (response.getData().getValue()) {
                            Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        dismissDialog.dismissDialog();
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        @Override
        public void onAudioInfoClicked(AudioBookInfo2 book) {
            sourceType = 10;
            openContent(book.getLinkUrl());
        }

        @Override
        public void onAudioMenuClicked(AudioBookInfo2 book, View v) {
            // The menu action is handled as a sample toggle, through the same path as
            // onBookRemoved.
            onBookRemoved(book);
        }

        // No action is taken for playlist additions.
        @Override
        public void onBookAddedToPlaylist(AudioBookInfo2 book) {

        }
    };

    /**
     * Requests the detail of currentItem and plays its sample on arrival; the dialog's cancel
     * listener can abort this through the cancelled flag.
     */
    private void loadSampleAudio() {
        loadingDialog.showWithCancelListener(false, "Loading", cancelListener);

        // getLinkId must hold a decimal integer, because Integer.parseInt throws
        // NumberFormatException otherwise.
        currentItem.setBookId(Integer.parseInt(currentItem.getLinkId()));

        SpringAndroidSpiceRequest reqJSON = audioApi.getAudioDetailRequest(StorageHelper.folderName, String.valueOf(currentItem.getLinkIdAsInt()));
        // The request is stored under a key built from the id, for example id 42 gives
        // AudioSample42, with the default cache policy.
        spiceManager.execute(reqJSON, "AudioSample" + currentItem.getLinkIdAsInt(), app.config.AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<AudioBookDetailList>() {
            @Override
            public void onRequestSuccess(AudioBookDetailList response) {

                // The detail is stored even after a cancel, so a later tap on the same item can
                // reuse it through the id check in onBookRemoved.
                sampleInfo = response.getData();

                // Finish fetching, play when ready.
                // Request was cancelled, ignore.
                if (cancelled) {
                    // The flag is consumed here so that the next load is not treated as cancelled.
                    cancelled = false;
                    return;
                }
                playSample();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // After a cancel the flag is cleared silently; any other failure closes the dialog
                // and shows a toast.
                if (cancelled) {
                    cancelled = false;
                } else {
                    dismissLoading();
                    Toast.makeText(getActivity(), "Fail to load sample", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Fetched from AppUtilities on each call; every playback method goes through this accessor.
     */
    private MediaPlayer getMediaPlayer() {
        return AppUtilities.getInstance().getPlayer();
    }

    /**
     * Set only by cancelListener and cleared by whichever callback sees it first: load success,
     * load failure or onPrepared.
     */
    private boolean cancelled = false;
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Stop fetching, don't play even sample info is fetched.
            cancelled = true;

            // stopPlayback also clears the active and selected marks on the current item.
            stopPlayback();

            // cancelAllRequests applies to every pending request on this spiceManager, not only
            // the sample request.
            if (spiceManager.getPendingRequestCount() > 0) {
                spiceManager.cancelAllRequests();
            }
        }
    };

    /**
     * Read by the scroll listener and by the adapter's view type branches, so it should be set
     * before the list is shown.
     */
    public void setListMode(int listMode) {
        this.listMode = listMode;
    }

    /**
     * An empty list returns at once; otherwise prices are fetched for every item in the given
     * list, and the append methods pass the whole list, so earlier pages are fetched again too.
     */
    private void fetchPrices(final List<ShopItem> fItems) {
        if (fItems.size() == 0) {
            return;
        }

        PaysbuyPriceFetcher priceFetcher =
                PaysbuyPriceFetcher.with(spiceManager)
                        .init(fItems, new common.concurrent.task.BackgroundTask.ResultCallback<Void>() {
                            @Override
                            public void onResult(Void result) {
                                // The callback can run after the view was torn down or before an
                                // adapter exists, hence the null check.
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });

        priceFetcher.start();
    }

    /**
     * Creates the dialog only once, so the same instance is shown and dismissed by all sample
     * code.
     */
    private void ensureLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new AutoDismissDialog(getActivity());
        }
    }

    /**
     * Last sample detail received; shared by loadSampleAudio, playSample and the reuse check in
     * onBookRemoved.
     */
    private AudioBookDetail sampleInfo;

    /**
     * Starts a sample from sampleInfo on the shared player. It only dismisses the loading dialog when
     * there is no sample info, the load was cancelled, or the sample URL is empty. The prepared
     * and completion listeners are attached after prepareAsync, so they rely on preparation not
     * finishing before they are set.
     */
    private void playSample() {

        if (sampleInfo == null || cancelled || TextUtils.isEmpty(sampleInfo.getSampleFileUrl())) {
            // Ignore
            dismissLoading();
            return;
        }

        try {
            // reset puts the player back in the idle state, the only state in which MediaPlayer
            // accepts setDataSource, whatever the previous sample left it in.
            getMediaPlayer().reset();
            getMediaPlayer().setDataSource(sampleInfo.getSampleFileUrl());
            getMediaPlayer().prepareAsync();
            app.util.Logger.debug("Audio.Sample", "Preparing");

            getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    // The user may cancel while preparation runs, so the flag is checked again
                    // here and the prepared player is reset instead of started.
                    if (sampleInfo == null || cancelled) {
                        cancelled = false;
                        getMediaPlayer().reset();
                        return;
                    }

                    // The service receives the player and serviceCallback, through which it can
                    // stop the sample; isPlaying is read before pauseIfPlaying, otherwise it would
                    // always see the service paused.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setPlayer(mp, serviceCallback);
                        musicServiceWasPlaying = MusicService.getInstance().isPlaying();
                    }

                    MusicService.pauseIfPlaying();

                    mp.start();
                    dismissLoading();
                }
            });

            getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    // The service lets go of the player before music resumes.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setPlayer(null, serviceCallback);
                    }

                    if (musicServiceWasPlaying) {
                        MusicService.playIfPaused();
                    }

                    // After completion the player is not playing, so stopPlayback only clears the
                    // marks and refreshes the list; the resume above is the only one on this path.
                    stopPlayback();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Lets MusicService stop the sample, for example when it takes back playback.
     */
    private MusicService.PlayerCallback serviceCallback = new MusicService.PlayerCallback() {
        @Override
        public void onStopSample() {
            stopPlayback();
        }
    };

    /**
     * Builds the grid, the paging scroll listener and the adapter, then starts the first price
     * fetch.
     */
    private void setupRecyclerView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.Yr);
        recyclerView.setHasFixedSize(true);

        // The column count comes from resources, with a separate value for SKILLLANE content.
        int columns = getResources().getInteger(R.integer.q);
        if (contentType == ContentType.SKILLLANE) {
            //number of column for skillane
            columns = getResources().getInteger(R.integer.Z);
        }

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);

        // Section headers, items with ContentType.NONE, span the whole row and all other items
        // span one column; with 3 columns a header takes 3 spans. Positions past the list end get
        // 1.
        final int columnSpan = columns;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if (items.size() > position) {
                    return items.get(position).getContentType() == ContentType.NONE ? columnSpan : 1;
                } else {
                    return 1;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        // Loads the next page of 20 once the visible count equals the computed total, meaning the
        // end of the list is reached. loadingMore blocks duplicate requests until a page is
        // appended. On an empty response the flag stays true, so paging stops until a
        // later page appends items.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Despite their names, visibleItemCount is the adapter's total item count and
                // totalItemCount is one past the last visible position. Example: 40 items, first
                // visible 34 and 6 children gives 40 == 40, so the next page loads at offset 40
                // with limit 20.
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = layoutManager.getItemCount();
                int totalItemCount = layoutManager.getChildCount() + firstVisibleItem;

                if (totalItemCount == 0) {
                    return;
                }

                if (totalItemCount == visibleItemCount && !loadingMore) {
                    // The offset is the current item count, so each page starts right after what
                    // is already shown; a listMode other than the two constants loads nothing.
                    if (listMode == MODE_ALACARTE) {
                        loadingMore = true;
                        loadAlacartePage(visibleItemCount, 20);
                    } else if (listMode == MODE_BUFFET) {
                        loadingMore = true;
                        loadBuffetPage(visibleItemCount, 20);
                    }
                }
            }
        });

        // Receives the fragment's own list, so appends become visible after notifyDataSetChanged.
        adapter = new ShopListAdapter(items);
        recyclerView.setAdapter(adapter);

        // Initially fetch the price
        ensureLoadingDialog();
        // Prices for the items passed to the constructor; later fetches come from the append
        // methods.
        fetchPrices(items);
    }

    /**
     * Searches the buffet shop for the fragment's content type and keyword, honouring the parental
     * control preference and using the user's access token.
     */
    private void loadBuffetPage(int offset, int limit) {
        BaseRestRequest reqBuffet;

        reqBuffet = BuffetClientService.INSTANCE.getShopApi()
                .requestGetSearchShopInfoByType(contentType,
                        AppPreferences.isParentalControlOn(getActivity()),
                        keyword,
                        offset,
                        limit,
                        StorageHelper.folderName,
                        UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());

        spiceManager.execute(reqBuffet, new RequestListener<SearchBuffetResult>() {
            @Override
            public void onRequestSuccess(SearchBuffetResult response) {

                // Only a non-empty item list is appended, which is also where loadingMore is
                // cleared.
                if (response != null
                        && response.getData() != null
                        && !org.springframework.util.CollectionUtils.isEmpty(response.getData().getItems())) {

                    appendBuffetItems(response.getData().getItems());
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Clearing the flag lets the next scroll retry the same offset.
                loadingMore = false;
            }
        });
    }

    /**
     * Same search as loadBuffetPage but on the alacarte shop API, whose result holds widgets
     * instead of items.
     */
    private void loadAlacartePage(int offset, int limit) {
        BaseRestRequest reqAlacarte =
                AlacarteClientService.INSTANCE.getShopApi()
                        .requestGetSearchShopInfoByType(contentType,
                                AppPreferences.isParentalControlOn(getActivity()),
                                keyword,
                                offset,
                                limit,
                                StorageHelper.folderName,
                                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());

        spiceManager.execute(reqAlacarte, new RequestListener<SearchShopResult>() {
            @Override
            public void onRequestSuccess(SearchShopResult response) {
                if (response != null
                        && response.getData() != null
                        && !org.springframework.util.CollectionUtils.isEmpty(response.getData().getWidgets())) {

                    appendShopWidgets(response.getData().getWidgets());
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loadingMore = false;
            }
        });
    }

    /**
     * Clears loadingMore first, so even an empty list passed in ends the in-flight state.
     */
    private void appendBuffetItems(List<SearchBuffetItemInfo> items) {
        loadingMore = false;

        if (!org.springframework.util.CollectionUtils.isEmpty(items)) {

            for (SearchBuffetItemInfo book : items) {
                // Each buffet item is tagged with the fragment's content type before conversion,
                // which getItemViewType then uses to choose its row type.
                book.setKind(contentType);
                this.items.add(book.toFeatureItemInfo());
            }

            // Reports the new item count; callback must be non-null here.
            callback.onIndexSelected(this.items.size());

            adapter.notifyDataSetChanged();

            // Prices are fetched again for the whole list, including earlier pages.
            fetchPrices(this.items);
        }
    }

    /**
     * Mirrors appendBuffetItems, but widgets are converted without setting their kind.
     */
    private void appendShopWidgets(List<SearchShopWidgetInfo> widgets) {
        loadingMore = false;

        if (!org.springframework.util.CollectionUtils.isEmpty(widgets)) {

            for (SearchShopWidgetInfo widget : widgets) {
                this.items.add(widget.toFeatureItemInfo());
            }

            callback.onIndexSelected(this.items.size());

            adapter.notifyDataSetChanged();

            fetchPrices(this.items);
        }
    }

    private void openAudioDetail(AudioBookInfo2 book, String title) {
        // Try to open the book
        stopPlayback();
        // A new DeepLinkHandler is built for each call with the shared spiceManager.
        DeepLinkHandler taskHelper = new DeepLinkHandler(getActivity(), spiceManager);
        taskHelper.playAudioItem(book, title);
    }

    /**
     * Uses the sourceType set by the calling handler at the moment of the call.
     */
    private void openContent(String link) {
        new BookActionHelper(getActivity(),
                ContentType.AUDIO.getIntValue(),
                sourceType,
                spiceManager).loadAudioWidget(link);
    }


    /**
     * Replaces the list contents rather than the list object, so any adapter holding this.items
     * stays in step; items must be non-null, since addAll throws on null.
     */
    private void initData(List<ShopItem> items, ContentType contentType, String keyword, IndexListener callback) {
        this.items.clear();
        this.items.addAll(items);

        this.contentType = contentType;
        this.keyword = keyword;
        this.callback = callback;
    }

    /**
     * Stops any sample, then shows purchase options for a cached copy of the book in the child
     * fragment manager.
     */
    private void showBuyDialog(final AudioBookInfo2 book) {
        stopPlayback();

        PurchaseFlow2 flow = new PurchaseFlow2(new CachedContentInfo(book), getActivity(), spiceManager) {
            @Override
            public void onPurchaseComplete() {
                listener.onDetach();
            }
        };
        // On completion the flow notifies listener.onDetach.
        flow.showOptions(getChildFragmentManager());
    }

    /**
     * Maps each item to one of five row types and pairs each type with a layout and holder in
     * onCreateViewHolder, onBindViewHolder and onViewRecycled, whose branches must stay in the
     * same order for the casts to match.
     */
    public class ShopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Replaced in the constructor by the fragment's list.
         */
        private List<ShopItem> items = new ArrayList<>();
        private int typeLibrary = 1, typeAudio = 2, typeBook = 3, typeSection = 4, typeSkilllane = 5;
        /**
         * Built once per adapter and handed to the holders that load cover images.
         */
        private com.bumptech.glide.BitmapTypeRequest<String> imageRequest;

        public ShopListAdapter(List<ShopItem> items) {
            this.items = items;
            imageRequest = com.bumptech.glide.Glide.with(getActivity()).from(String.class).asBitmap();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * LibraryItem is checked first, whatever its content type; then NONE gives a section
         * header, AUDIO an audio row, SKILLLANE its own row, and everything else a book row.
         */
        @Override
        public int getItemViewType(int position) {
            FeatureItem item = items.get(position);
            if (item instanceof LibraryItem) {
                return typeLibrary;
            } else if (item.getContentType() == ContentType.NONE) {
                return typeSection;
            } else if (item.getContentType() == ContentType.AUDIO) {
                return typeAudio;
            } else if (item.getContentType() == ContentType.SKILLLANE) {
                return typeSkilllane;
            }
            return typeBook;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            // Each cover-bearing type keeps up to twice the column resource value in the recycled
            // pool, for example 3 columns gives 6; section headers keep the pool's own limit.
            int minPadding = recyclerView.getContext().getResources().getInteger(R.integer.q) * 2;
            recyclerView.getRecycledViewPool().setMaxRecycledViews(typeLibrary, minPadding);
            recyclerView.getRecycledViewPool().setMaxRecycledViews(typeAudio, minPadding);
            recyclerView.getRecycledViewPool().setMaxRecycledViews(typeBook, minPadding);
            recyclerView.getRecycledViewPool().setMaxRecycledViews(typeSkilllane, minPadding);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderParam, int position) {
            FeatureItem item = items.get(position);
            int viewType = holderParam.getItemViewType();
            if (viewType == typeLibrary) {
                final UserLibraryViewHolder holder = (UserLibraryViewHolder) holderParam;
                holder.bind(item);
            } else if (viewType == typeSection) {
                final SectionTitleHolder holder = (SectionTitleHolder) holderParam;
                holder.titleText.setText(getSectionTitle(item.getTitle()));
            } else if (viewType == typeAudio && item.getContentType() == ContentType.AUDIO && listMode != MODE_BUFFET) {
                final AudioSampleHolder holder = (AudioSampleHolder) holderParam;

                // The listener and position are set before bind, so a play tap reports this row's
                // position into selectedIndex.
                holder.setListener(playbackListener);
                holder.setPosition(position);
                holder.setDescriptionVisible(false);

                holder.bind(item);
            } else if (viewType == typeSkilllane) {

                final BookViewHolder holder = (BookViewHolder) holderParam;
                holder.setPosition(position);
                holder.bind(item);
            } else {
                // Book rows, and audio rows in buffet mode, get the contentActions built in
                // onStart.
                final BookItemViewHolder2 holder = (BookItemViewHolder2) holderParam;

                holder.setCallback(contentActions);
                holder.setPosition(position);
                holder.setDescriptionVisible(false);

                holder.bind(item);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each type gets its own layout and holder; audio sample rows and plain book rows
            // share one layout.
            if (viewType == typeLibrary) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                View itemView = layoutInflater.inflate(R.layout.V5, parent, false);
                return new UserLibraryViewHolder(itemView, getActivity(), spiceManager, ContentType.NONE);
            } else if (viewType == typeSection) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.d0, parent, false);
                return new SectionTitleHolder(itemView);
            } else if (viewType == typeAudio && listMode != MODE_BUFFET) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                View itemView = layoutInflater.inflate(R.layout.s9, parent, false);

                // AudioSampleHolder is a BookItemViewHolder2, so it takes the same content action
                // callback.
                BookItemViewHolder2 holder = new AudioSampleHolder(itemView, getActivity(),
                        spiceManager, ContentType.AUDIO, imageRequest);

                holder.setCallback(contentActions);
                return holder;
            } else if (viewType == typeSkilllane) {

                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                View itemView = layoutInflater.inflate(R.layout.u9, parent, false);
                return new BookViewHolder(itemView, spiceManager, contentActions, ContentType.SKILLLANE.getIntValue());
            } else {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                View itemView = layoutInflater.inflate(R.layout.s9, parent, false);
                // Built without a callback here; onBindViewHolder sets it on each bind.
                return new BookItemViewHolder2(itemView, spiceManager, ContentType.NONE, imageRequest);
            }
        }

        /**
         * Clears the Glide request on each recycled cover so a reused view does not show an image
         * still loading for its old item.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holderParam) {
            super.onViewRecycled(holderParam);

            int viewType = holderParam.getItemViewType();

            // Section headers have no cover image.
            if (viewType == typeSection) {
                return;
            }

            View image = null;

            if (viewType == typeLibrary) {
                final UserLibraryViewHolder holder = (UserLibraryViewHolder) holderParam;
                image = holder.getCoverView();
            } else if (viewType == typeAudio && listMode != MODE_BUFFET) {
                final AudioSampleHolder holder = (AudioSampleHolder) holderParam;
                image = holder.getCoverImage();
            } else if (viewType == typeSkilllane) {
                final BookViewHolder holder = (BookViewHolder) holderParam;
                image = holder.getCoverImage();
            } else {
                final BookItemViewHolder2 holder = (BookItemViewHolder2) holderParam;
                image = holder.getCoverImage();
            }

            com.bumptech.glide.Glide.clear(image);
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            super.setHasStableIds(hasStableIds);
        }

        /**
         * Holds only the title text of a full-width section header.
         */
        public class SectionTitleHolder extends RecyclerView.ViewHolder {

            public View rootView;
            public TextView titleText;

            public SectionTitleHolder(View itemView) {
                super(itemView);

                rootView = itemView;
                titleText = (TextView) itemView.findViewById(R.id.yC);
            }
        }
    }

    /**
     * Of its callbacks only onSwipeStart has a body.
     */
    private ShopEventListener listener = new ShopEventListener() {

        @Override
        public void onAttach() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onDetach() {

        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onLoaded() {

        }

        @Override
        public void onErrorShown() {

        }

        @Override
        public void onPreviousPage() {

        }

        @Override
        public void onNextPage() {

        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onPageChanged() {

        }

        @Override
        public void onScrolled(int dx, int dy) {

        }

        @Override
        public void onScrollTop() {

        }

        @Override
        public void onRefreshStart() {

        }

        @Override
        public void onShowMenu() {

        }

        @Override
        public void onHideMenu() {

        }

        @Override
        public void onFollowToggle(String id, boolean on) {

        }

        @Override
        public void onTabSelected(int index) {

        }

        @Override
        public void onWidgetClick(WidgetInfo widget, int index) {

        }

        @Override
        public void onBookClick(BookInfo book, int index) {

        }

        @Override
        public void onSearchOpen() {

        }

        @Override
        public void onCloseSearch() {

        }

        @Override
        public void onTagClick(String tag) {

        }

        @Override
        public void onMoreClick() {

        }

        @Override
        public void onImageClick(View v, String label, String value, int position) {

        }

        @Override
        public void onTitleClick(View v, String label, String value, int position) {

        }

        @Override
        public void onCoverClick(View v, String label, String value, int position) {

        }

        @Override
        public void onBannerClick(View v, String label, String value, int position) {

        }

        @Override
        public void onPriceClick(View v, String label, String value, int position) {

        }

        @Override
        public void onActionClick(View v, String label, String value, int position) {

        }

        @Override
        public void onCommentClick(View v, String label, String value, int position) {

        }

        @Override
        public void onLikeClick(View v, String label, String value, int position) {

        }

        @Override
        public void onShareClick(String title, String url, int position) {

        }

        @Override
        public void onSwipeStart() {
            // Shows the shared DiscountCartDialog on the fragment manager under an empty tag.
            DiscountCartDialog.getInstance().show(getFragmentManager(), "");
        }

        @Override
        public void onSwipeEnd() {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.Z, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts the shared request manager before any request can be made from this fragment.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }

        // Content actions are built on the first start and kept across later starts.
        if (contentActions == null) {
            this.contentActions = ContentActions2
                    .builder(spiceManager, getActivity());
        }
    }

    @Override
    public void onStop() {

        // Requests stop before super.onStop runs.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }

        super.onStop();
    }

    /**
     * The sample item and its view currently marked active; onBookRemoved replaces them and
     * stopPlayback unmarks them but keeps the references.
     */
    private AudioBookInfo2 currentItem;
    private SelectableShopItem currentItemView;

    @Override
    protected void onRootLayoutCreated() {

    }

    /**
     * The grid, adapter and loading dialog are created here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView(view);
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    /**
     * Clears the current marks, stops and resets the player only when it is playing, resumes
     * MusicService if it was playing before the sample, and refreshes every row; a player still
     * preparing is not playing and is left as is.
     */
    public void stopPlayback() {
        if (currentItem != null && currentItemView != null) {
            currentItem.setActiveSample(false);
            currentItemView.setSelected(false);
        }

        // When nothing is playing, MusicService is not resumed here.
        if (getMediaPlayer().isPlaying()) {
            getMediaPlayer().stop();
            getMediaPlayer().reset();

            // Resume last playback
            if (musicServiceWasPlaying) {
                MusicService.playIfPaused();
            }
        }

        // Needs the adapter from setupRecyclerView.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * Closes the fragment's shared loading dialog, not the local dialogs made in
     * onAudioFavoriteToggled.
     */
    protected void dismissLoading() {
        loadingDialog.dismissDialog();
    }

    /**
     * An exact match on "Library" gives one string resource and any other title gives the other; a
     * null title throws NullPointerException.
     */
    private String getSectionTitle(String title) {

        if (title.equals("Library")) {
            return getResources().getString(R.string.fl);
        }

        return getResources().getString(R.string.r9);
    }
}
