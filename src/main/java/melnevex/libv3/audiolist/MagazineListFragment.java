/*
 * Shows shop search results as a grid of items in a RecyclerView and plays short audio samples
 * through the shared MediaPlayer. Scrolling to the end requests the next page from the buffet or
 * à-la-carte shop service, chosen by listMode. Buffet results are converted, appended to the list
 * the adapter shares, and reported to the paging listener. Item callbacks either open audio, show
 * purchase options, or open a widget through BookActionHelper with an actionType code. Sample
 * playback runs loadSample, then playSample, then stopSample; the sampleCancelled and
 * samplePreparing flags keep these steps in line with the cancelable loading dialog and with
 * MusicService, which pauses during a sample. The adapter and loading dialog only exist after
 * setupRecyclerView, so stopSample and hideLoading depend on it having run.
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
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.purchase.flow.PurchaseFlow2;
import melnevex.libv3.purchase.options.content.CachedContentInfo;
import melnevex.libv3.library.holder.AudioSampleHolder;
import melnevex.libv3.library.holder.BookItemHolder;
import melnevex.libv3.shop.item.SelectableShopItem;
import melnevex.libv3.listener.IndexListener;
import melnevex.libv3.listener.ShopEventListener;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.BuffetClientService;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetItemInfo;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetResult;
import melnevex.libv3.servicev4.shop.search.model.SearchShopResult;
import melnevex.libv3.ui.audio.ItemView.ItemSelectListener;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.dialog.DiscountCartDialog;
import melnevex.libv3.utilities.AppUtilities;
import melnevex.libv3.utilities.AudioUtils;
import melnevex.libv3.utilities.BookActionHelper;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.LibraryUtils;

public class MagazineListFragment extends BaseAnalyticsFragment {
    /**
     * Values for setListMode that pick which shop service supplies further pages; with any other
     * value, scrolling to the end loads nothing.
     */
    public static final int MODE_ALACARTE = 0;
    public static final int MODE_BUFFET = 1;

    /**
     * The adapter is given this same list instance, so appending to it and calling
     * notifyDataSetChanged is enough to show new items.
     */
    private List<MagazineInfo> magazines = new ArrayList<>();
    /**
     * Shared by this fragment and every helper it creates; requests only run between
     * requestManager.start in onStart and shouldStop in onStop.
     */
    private JsonErrorSpiceRequest requestManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    private IndexListener pagingHelper;
    /**
     * Set when a page request starts so one scroll to the end sends only one request; addItems and
     * a buffet failure clear it again.
     */
    private boolean loadingMore = false;
    private int listMode;
    private String searchKeyword;
    private Handler handler = new Handler();
    private MagazineAdapter adapter;
    private SelectableShopItem currentItemView;
    /**
     * Last fetched sample detail, kept after playback so tapping the same item again replays it
     * without a new request.
     */
    private AudioBookDetail audioSample;
    private ContentType contentType;
    /**
     * Records whether MusicService was playing when the sample started, so that music resumes when
     * the sample completes or is stopped.
     */
    private boolean playingInService = false;
    protected AutoDismissDialog loadingDialog;
    private ContentActions2.ContentActionsBuilder contentActions;
    /**
     * Code passed to each BookActionHelper; every handler sets it before building the helper,
     * because the helper receives it in its constructor.
     */
    private int actionType = -1;

    private AudioBookInfo2 currentAudio;
    private final int noSelection = -1;
    /**
     * Written only by itemClickListener; while it holds noSelection, onBookRemoved returns at
     * once.
     */
    private int selectedIndex = noSelection;

    /**
     * Routes item events to the actions below; several handlers share openMagazine and differ only
     * in the actionType they set.
     */
    private ItemSelectListener itemActionListener = new ItemSelectListener() {
        @Override
        public void onSectionMoreClicked(String url, ActionMenu actionMenu) {
            actionType = 2;
            // Unlike the other handlers, builds its helper for BOOK rather than AUDIO, and runs
            // three separate calls for the same url.
            BookActionHelper bookActionHelper = new BookActionHelper(getActivity(),
                    ContentType.BOOK.getIntValue(), actionType, requestManager);
            bookActionHelper.loadUserWishList(url, actionMenu);
            bookActionHelper.shareAudioByUrl(url);
            bookActionHelper.loadAudioWidget(url);
        }

        @Override
        public void onSectionShown(String url, ActionMenu widget) {
            actionType = 3;
            openMagazine(url);
        }

        @Override
        public void onMoreClicked(String title, String url) {
            DeepLinkHandler linkHandler = new DeepLinkHandler(getActivity(), requestManager);
            linkHandler.loadAudioWidgetTitled(title, url);
        }

        @Override
        public void onSectionItemScrolled(String url, ActionMenu actionMenu, int percent) {
            actionType = 4;
            BookActionHelper bookActionHelper = new BookActionHelper(getActivity(),
                    ContentType.AUDIO.getIntValue(), actionType, requestManager);
            bookActionHelper.addToWishListFromUrl(url);
        }

        @Override
        public void onBookDownloadClicked(AudioBookInfo2 info) {
            actionType = 5;
            // content the user can already access is opened, otherwise purchase options are shown
            if (LibraryUtils.getInstance2().checkAccessWithContext(getActivity(), ContentType.AUDIO.getIntValue(),
                    info.getLinkId(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())) {
                // The sample is stopped before opening so the preview does not keep playing under
                // the opened audio.
                stopSample();
                AudioUtils.openAudio(getActivity(), info.getLinkId(), requestManager);
            } else {
                showPurchaseDialog(info);
            }
        }

        @Override
        public void onBookPlayClicked(AudioBookInfo2 info) {
            actionType = 8;
            openMagazine(info.getLinkUrl());
        }

        @Override
        public void onBookDetailClicked(AudioBookInfo2 info, String linkUrl) {
            actionType = 7;
            openMagazine(info.getLinkUrl());
        }

        @Override
        public void onGridItemClicked(AudioBookInfo2 selected, String linkUrl, AudioBookInfo2 current, int position) {
            // The current item and position arguments are not used; only the selected item and
            // link are queued.
            queueAudio(selected, linkUrl);
        }

        @Override
        public void onBookShareClicked(AudioBookInfo2 info) {
            actionType = 15;
            openMagazine(info.getLinkUrl());
        }

        @Override
        public void onBookBuyClicked(AudioBookInfo2 info) {
            actionType = 9;
            openMagazine(info.getLinkUrl());
        }

        @Override
        public void onBookRemoved(AudioBookInfo2 audio) {
            // selectedIndex is set by the playback listener; while it still holds noSelection (-1)
            // nothing happens.
            if (selectedIndex == noSelection) return;
            SelectableShopItem itemView = (SelectableShopItem) magazines.get(selectedIndex);
            // A sample that is active on a selected view is stopped first; if the tapped audio
            // matches both the current audio and the selected item's issue code, the tap acts as a
            // toggle and playback stays stopped.
            if (currentAudio != null && currentItemView != null
                    && currentAudio.isActiveSample()
                    && currentItemView.isSelected()) {
                stopSample();

                // you've desired audio already selected so let's end it now
                if (currentAudio.getLinkIdAsInt() == audio.getLinkIdAsInt() &&
                        Integer.parseInt(currentItemView.getIssueCode()) == audio.getLinkIdAsInt()) {
                    return;
                }
            }
            // The new item is marked active and selected before any loading starts, so the redraw
            // at the end already shows it as selected.
            currentAudio = audio;
            currentItemView = itemView;
            currentAudio.setActiveSample(true);
            currentItemView.setSelected(true);
            if (audioSample != null && audioSample.getAudioId() == currentAudio.getLinkIdAsInt()) {
                // sample of this item is already loaded, play it again
                loadingDialog.show(false, "Loading");
                // playSample returns early while this flag is set, and a cancel from the dialog
                // during an earlier sample can leave it true.
                sampleCancelled = false;
                playSample();
            } else {
                // otherwise load sample for desired item
                loadSample();
            }
            // A full refresh is used because both the old and the new item views may have changed
            // selection state.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onAudioItemClicked(AudioBookInfo2 audioSection, String linkUrl) {
            queueAudio(audioSection, linkUrl);
        }

        @Override
        public void onAudioLongClicked(AudioBookInfo2 bookInfo) {
            actionType = 14;
            stopSample();
            AudioUtils.openAudio(getActivity(), bookInfo.getLinkId(), requestManager);
        }

        @Override
        public void onBookAddedToPlaylist(AudioBookInfo2 bookInfo) {

        }

        @Override
        public void onAudioFavoriteToggled(AudioBookInfo2 info) {
            // A separate dialog from loadingDialog, so this request does not use the sample cancel
            // listener.
            final AutoDismissDialog dialog = new AutoDismissDialog(getActivity());

            // For an unregistered session the tap does nothing: no dialog, no request and no
            // toast.
            if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                dialog.show(false, getString(ResourceIds.StringIds.loading_message));
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAudioApi().getFreeAudioRequest(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), info.getLinkId(), 2);

                requestManager.execute(request, new RequestListener<BooleanResponse>() {
                    @Override
                    public void onRequestSuccess(BooleanResponse booleanResponse) {
                        dialog.dismissDialog();
                        // Only a true value in the response counts as added; a false value shows
                        // the same message as a request failure.
                        if (booleanResponse.getData().getValue()) {
                            Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onRequestFailure(SpiceException e) {
                        dialog.dismissDialog();
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        @Override
        public void onAudioInfoClicked(AudioBookInfo2 info) {
            actionType = 10;
            openMagazine(info.getLinkUrl());
        }

        @Override
        public void onAudioMenuClicked(AudioBookInfo2 info, View view) {
            // A menu click follows the same select, toggle and play path as onBookRemoved.
            onBookRemoved(info);
        }
    };

    /**
     * Stores the position reported by AudioSampleHolder; onBookRemoved uses it to find the item
     * view to select.
     */
    private AudioSampleHolder.PlaybackListener itemClickListener = new AudioSampleHolder.PlaybackListener() {
        @Override
        public void onPlaybackChanged(int i) {
            selectedIndex = i;
        }
    };

    public MagazineListFragment() {
    }

    /**
     * The list contents are copied into the fragment's own list, so later changes to the caller's
     * list do not reach the adapter.
     */
    public MagazineListFragment(List<MagazineInfo> magazines, ContentType contentType,
                                String keyword, IndexListener pagingListener) {
        initData(magazines, contentType, keyword, pagingListener);
    }

    /**
     * loadingDialog is created in setupRecyclerView, so calling this before the view exists throws
     * a NullPointerException.
     */
    protected void hideLoading() {
        loadingDialog.dismissDialog();
    }

    public void setListMode(int mode) {
        listMode = mode;
    }

    /**
     * Read when the fragment is constructed, so the user session's client must already be
     * available at that point.
     */
    private AudioWidgetApi audioApi = UserSessionManager.getInstance().getUserClient().getAudioPlayerApi();
    private boolean sampleCancelled;
    /**
     * True from prepareAsync until onPrepared; it lets stopSample reset a player that is not yet
     * playing.
     */
    private boolean samplePreparing;
    /**
     * Cancelling the loading dialog cancels every pending request on the shared manager, page
     * loads included, not only the sample fetch.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            sampleCancelled = true;
            stopSample();
            if (requestManager.getPendingRequestCount() > 0) {
                requestManager.cancelAllRequests();
            }
        }
    };

    /**
     * Shows a cancelable dialog and fetches the detail of currentAudio under a cache key built
     * from its id, for example "AudioSample42" for link id 42; the result then goes to playSample.
     */
    private void loadSample() {
        sampleCancelled = false;
        loadingDialog.showWithCancelListener(false, "Loading", cancelListener);
        // Integer.parseInt throws NumberFormatException if the link id is not numeric.
        currentAudio.setBookId(Integer.parseInt(currentAudio.getLinkId()));
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = audioApi.getAudioDetailRequest(StorageHelper.folderName, String.valueOf(currentAudio.getLinkIdAsInt()));
        requestManager.execute(
                request,
                "AudioSample" + currentAudio.getLinkIdAsInt(),
                app.config.AppFeatureFlags.CachePolicy.DEFAULT,
                new RequestListener<AudioBookDetailList>() {
                    @Override
                    public void onRequestSuccess(AudioBookDetailList audioBookDetailList) {
                        // Stored before the cancel check, so even a cancelled fetch fills the
                        // cache that onBookRemoved checks for a replay.
                        audioSample = audioBookDetailList.getData();

                        // The cancel is consumed here: the flag is reset so the next load starts
                        // clean, and nothing is played.
                        if (sampleCancelled) {
                            sampleCancelled = false;
                            return;
                        }

                        playSample();
                    }

                    @Override
                    public void onRequestFailure(SpiceException e) {
                        if (sampleCancelled) {
                            sampleCancelled = false;
                            return;
                        }
                        // On failure the dialog is closed and stopSample clears the item's
                        // selection.
                        hideLoading();
                        stopSample();
                    }
                });
    }

    /**
     * One MediaPlayer shared through AppUtilities and reused for every sample; each play starts
     * with reset.
     */
    private MediaPlayer getPlayer() {
        return AppUtilities.getInstance().getPlayer();
    }

    private void ensureLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new AutoDismissDialog(getActivity());
        }
    }

    private void playSample() {
        // In these cases the method returns without touching the player.
        if (audioSample == null ||
                sampleCancelled ||
                TextUtils.isEmpty(audioSample.getSampleFileUrl())) {
            return;
        }

        try {
            // reset returns the player to its idle state, which setDataSource requires, whatever
            // the previous sample left it in.
            getPlayer().reset();
            getPlayer().setDataSource(audioSample.getSampleFileUrl());
            // prepareAsync returns at once; playback only starts in onPrepared below.
            getPlayer().prepareAsync();
            samplePreparing = true;
            app.util.Logger.debug("Audio.Sample", "Preparing");

            getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    samplePreparing = false;
                    // The user cancelled or the sample was cleared while the player was preparing,
                    // so it is reset instead of started.
                    if (audioSample == null || sampleCancelled) {
                        getPlayer().reset();
                        return;
                    }

                    // isPlaying is read before pauseIfPlaying below; in the other order it would
                    // always be false, and the service's music would not be resumed afterwards.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setPlayer(mp, musicListener);
                        playingInService = MusicService.getInstance().isPlaying();
                    }

                    MusicService.pauseIfPlaying();
                    mp.start();
                    hideLoading();
                }
            });

            getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When the sample ends, the player is detached from the service, and the
                    // service's own playback resumes if it was playing before.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setPlayer(null, musicListener);
                    }

                    if (playingInService) {
                        MusicService.playIfPaused();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets MusicService stop the sample through the same path as a user action.
     */
    private MusicService.PlayerCallback musicListener = new MusicService.PlayerCallback() {
        @Override
        public void onStopSample() {
            stopSample();
        }
    };

    /**
     * Of these handlers, only onSwipeStart does anything; it shows the discount cart dialog.
     */
    private ShopEventListener playerListener = new ShopEventListener() {
        @Override
        public void onTagClick(String searchText) {

        }

        @Override
        public void onFollowToggle(String id, boolean value) {

        }

        @Override
        public void onActionClick(View view, String id, String titles, int position) {

        }

        @Override
        public void onAttach() {

        }

        @Override
        public void onSwipeStart() {
            DiscountCartDialog.getInstance().show(getFragmentManager(), "");
        }

        @Override
        public void onLoaded() {

        }

        @Override
        public void onErrorShown() {

        }

        @Override
        public void onMoreClick() {

        }

        @Override
        public void onSwipeEnd() {

        }

        @Override
        public void onScrolled(int dx, int dy) {

        }

        @Override
        public void onHideMenu() {

        }

        @Override
        public void onShowMenu() {

        }

        @Override
        public void onBookClick(BookInfo book, int position) {

        }

        @Override
        public void onWidgetClick(WidgetInfo widget, int position) {

        }

        @Override
        public void onCoverClick(View view, String id, String titles, int position) {

        }

        @Override
        public void onTitleClick(View view, String id, String titles, int position) {

        }

        @Override
        public void onCommentClick(View view, String id, String titles, int position) {

        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onNextPage() {

        }

        @Override
        public void onPreviousPage() {

        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onLikeClick(View view, String id, String titles, int position) {

        }

        @Override
        public void onPageChanged() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onRefreshStart() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onImageClick(View view, String id, String titles, int position) {

        }

        @Override
        public void onShareClick(String id, String titles, int position) {

        }

        @Override
        public void onSearchOpen() {

        }

        @Override
        public void onBannerClick(View view, String id, String titles, int position) {

        }

        @Override
        public void onPriceClick(View view, String id, String titles, int position) {

        }

        @Override
        public void onScrollTop() {

        }

        @Override
        public void onTabSelected(int position) {

        }

        @Override
        public void onCloseSearch() {

        }

        @Override
        public void onDetach() {

        }

        @Override
        public void onLoading() {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.LayoutIds.fragment_magazine_list, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing of this fragment's own state (list, mode, keyword) is added to the bundle.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check keeps the manager from being started twice when onStart runs again after a
        // stop that did not finish.
        if (!requestManager.isStarted()) {
            requestManager.start(getActivity());
        }

        // The builder is created once and passed to each item holder, which receives it again on
        // every bind.
        if (contentActions == null) {
            contentActions = ContentActions2.builder(requestManager, getActivity());
        }
    }

    @Override
    public void onStop() {
        if (requestManager.isStarted()) {
            // shouldStop lets the manager stop; onStart starts it again when the fragment returns.
            requestManager.shouldStop();
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView(view);
    }

    private void setupRecyclerView(View view) {
        RecyclerView list = (RecyclerView) view.findViewById(ResourceIds.ViewIds.recycler_view);
        list.setHasFixedSize(true);
        int span = getResources().getInteger(ResourceIds.DimenIds2.grid_span_count);
        // SKILLLANE content uses its own column count; every other content type uses the standard
        // grid span.
        if (contentType == ContentType.SKILLLANE) {
            span = getResources().getInteger(ResourceIds.DimenIds2.skilllane_span_count);
        }
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), span);
        // Every item takes exactly one column, so the grid is uniform.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                magazines.size();
                return 1;
            }
        });

        list.setLayoutManager(layoutManager);
        // The last visible position is taken as the first visible position plus the child count;
        // when it equals the item count and no load is running, the next 20 items are requested
        // starting at the current count. For example, with 20 items, first visible 14 and 6
        // children, 14 + 6 = 20, so the page at offset 20 is loaded.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findFirstVisibleItemPosition() + visibleItemCount;

                // Zero means no children are laid out yet, as with an empty list, so no page is
                // requested.
                if (lastVisibleItem == 0) {
                    return;
                }

                if (lastVisibleItem == totalItemCount &&
                        !loadingMore) {
                    if (listMode == MODE_ALACARTE) {
                        loadingMore = true;
                        loadAlacartePage(totalItemCount, 20);
                    } else if (listMode == MODE_BUFFET) {
                        loadingMore = true;
                        loadBuffetPage(totalItemCount, 20);
                    }
                }
            }
        });

        adapter = new MagazineAdapter(magazines);
        list.setAdapter(adapter);

        // The dialog is created here rather than in onStart, so sample playback depends on the
        // view having been set up.
        ensureLoadingDialog();
    }

    private void loadBuffetPage(int offset, int row) {
        // The search uses the content type, the parental control setting, the keyword, the paging
        // window, the storage folder and the user's access token.
        BaseRestRequest request = BuffetClientService.INSTANCE.getShopApi()
                .requestGetSearchShopInfoByType(contentType, AppPreferences.isParentalControlOn(getActivity()), searchKeyword, offset, row, StorageHelper.folderName, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
        requestManager.execute(request,
                new RequestListener<SearchBuffetResult>() {
                    @Override
                    public void onRequestSuccess(SearchBuffetResult searchBuffetInfo) {
                        // A null or empty page returns without clearing loadingMore, so once
                        // results run out, no more page requests are sent.
                        if (searchBuffetInfo == null) {
                            return;
                        }
                        if (searchBuffetInfo.getData() == null) {
                            return;
                        }
                        if (org.springframework.util.CollectionUtils.isEmpty(searchBuffetInfo.getData().getItems())) {
                            return;
                        }
                        addItems(searchBuffetInfo.getData().getItems());
                    }

                    @Override
                    public void onRequestFailure(SpiceException e) {
                        // Clearing the flag on failure lets the next scroll to the end retry the
                        // same offset.
                        loadingMore = false;
                    }
                });
    }

    private void loadAlacartePage(int offset, int row) {
        // Same search as loadBuffetPage, sent to the à-la-carte service with results typed as
        // SearchShopResult.
        BaseRestRequest request = AlacarteClientService.INSTANCE.getShopApi()
                .requestGetSearchShopInfoByType(contentType, AppPreferences.isParentalControlOn(getActivity()), searchKeyword, offset, row, StorageHelper.folderName, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
        requestManager.execute(request,
                new RequestListener<SearchShopResult>() {
                    @Override
                    public void onRequestSuccess(SearchShopResult searchShopInfo) {
                        if (searchShopInfo == null) {
                            return;
                        }
                        if (searchShopInfo.getData() == null) {
                            return;
                        }
                        if (org.springframework.util.CollectionUtils.isEmpty(searchShopInfo.getData().getWidgets())) {
                            return;
                        }
                    }

                    @Override
                    public void onRequestFailure(SpiceException e) {

                    }
                });
    }

    /**
     * Each buffet item is tagged with the fragment's content type before it is converted, then
     * appended. For example, 20 existing plus 20 new items reports 40 to the paging listener.
     */
    private void addItems(List<SearchBuffetItemInfo> items) {
        loadingMore = false;

        if (!org.springframework.util.CollectionUtils.isEmpty(items)) {
            for (SearchBuffetItemInfo info : items) {
                info.setKind(contentType);
                magazines.add(info.toMagazineInfo());
            }
            pagingHelper.onIndexSelected(magazines.size());
            adapter.notifyDataSetChanged();
        }
    }

    private void queueAudio(AudioBookInfo2 audioSection, String linkUrl) {
        // Any running sample is stopped before the item is handed to DeepLinkHandler for playback.
        stopSample();
        DeepLinkHandler linkHandler = new DeepLinkHandler(getActivity(), requestManager);
        linkHandler.playAudioItem(audioSection, linkUrl);
    }

    private void openMagazine(String url) {
        // Uses whatever actionType the caller has just set.
        BookActionHelper bookActionHelper = new BookActionHelper(getActivity(), ContentType.AUDIO.getIntValue()
                , actionType, requestManager);
        bookActionHelper.loadAudioWidget(url);
    }

    private void initData(List<MagazineInfo> magazines, ContentType contentType, String keyword,
                          IndexListener pagingListener) {
        // clear and addAll keep the list object the adapter holds, rather than replacing it.
        this.magazines.clear();
        this.magazines.addAll(magazines);
        this.contentType = contentType;
        this.searchKeyword = keyword;
        this.pagingHelper = pagingListener;
    }

    private void showPurchaseDialog(AudioBookInfo2 info) {
        // The sample is stopped first, and the options are shown in the child fragment manager
        // with a purchase flow built from cached content info.
        stopSample();
        final PurchaseFlow2 purchaseFlow = new PurchaseFlow2(new CachedContentInfo(info), getActivity(), requestManager) {
            @Override
            public void onPurchaseComplete() {
                playerListener.onDetach();
            }
        };

        purchaseFlow.showOptions(getChildFragmentManager());
    }

    public void stopSample() {
        // The flags are only cleared when both the audio and its view are known.
        if (currentAudio != null &&
                currentItemView != null) {
            currentAudio.setActiveSample(false);
            currentItemView.setSelected(false);
        }
        // Stop and reset run while playing; a sample still preparing is reset so it never
        // starts.
        if (getPlayer().isPlaying() == true) {
            getPlayer().stop();
            getPlayer().reset();

            if (playingInService) {
                MusicService.playIfPaused();
            }
        } else if (samplePreparing) {
            samplePreparing = false;
            getPlayer().reset();
            hideLoading();
        }
        // adapter is created in setupRecyclerView and must exist before this runs.
        adapter.notifyDataSetChanged();
    }

    private String getLibraryTitle(String contentType) {
        // Only the exact string "Library" picks the library title; other values, including
        // different case, get the default title, and a null argument throws NullPointerException.
        if (contentType.equals("Library")) {
            return getResources().getString(ResourceIds.StringIds.title_library);
        } else {
            return getResources().getString(ResourceIds.StringIds.title_default);
        }
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    /**
     * Binds the shared item list; every position uses BookItemHolder, with one Glide bitmap
     * request created in the constructor and passed to every holder.
     */
    public class MagazineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private com.bumptech.glide.BitmapTypeRequest<String> imageRequest;
        private List<MagazineInfo> items = new ArrayList<>();
        private int viewTypeOne = 1;
        private int viewTypeTwo = 2;
        private int viewTypeThree = 3;
        private int viewTypeLoading = 4;
        private int viewTypeFour = 5;

        @Override
        public int getItemCount() {
            return items.size();
        }

        public MagazineAdapter(List<MagazineInfo> items) {
            this.items = items;
            this.imageRequest = com.bumptech.glide.Glide.with(getActivity())
                    .from(String.class)
                    .asBitmap();
        }

        @Override
        public int getItemViewType(int position) {
            final MagazineInfo mag = items.get(position);
            return viewTypeThree;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Each listed view type keeps up to twice the grid column count in the recycled pool;
            // a span of 3, for example, keeps 6 views of each type.
            int dimen = recyclerView.getContext().getResources().getInteger(ResourceIds.DimenIds2.grid_span_count) * 2;
            recyclerView.getRecycledViewPool().setMaxRecycledViews(viewTypeOne, dimen);
            recyclerView.getRecycledViewPool().setMaxRecycledViews(viewTypeTwo, dimen);
            recyclerView.getRecycledViewPool().setMaxRecycledViews(viewTypeThree, dimen);
            recyclerView.getRecycledViewPool().setMaxRecycledViews(viewTypeFour, dimen);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder receives the current contentActions on every bind, and only then is bound
            // to the item.
            final MagazineInfo mag = items.get(position);
            holder.getItemViewType();
            ((BookItemHolder) holder).setCallback(contentActions);
            ((BookItemHolder) holder).bind(mag);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view;
            // SKILLLANE content inflates item_skilllane and everything else inflates
            // item_magazine; both layouts go into the same holder class.
            if (contentType == ContentType.SKILLLANE) {
                view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.LayoutIds.item_skilllane, parent, false);
                return new BookItemHolder(view, requestManager, contentType, imageRequest, contentActions);
            }
            view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.LayoutIds.item_magazine, parent, false);
            return new BookItemHolder(view, requestManager, contentType, imageRequest, contentActions);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            // The loading type returns before the BookItemHolder cast below.
            if (holder.getItemViewType() == viewTypeLoading) {
                return;
            }

            ((BookItemHolder) holder).getCoverImage();
        }

        /**
         * Holds the row view and its title_text TextView.
         */
        public class MagazineViewHolder extends RecyclerView.ViewHolder {

            public View itemView;
            public TextView titleView;

            public MagazineViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.titleView = (TextView) itemView.findViewById(ResourceIds.ViewIds.title_text);
            }
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            super.setHasStableIds(hasStableIds);
        }
    }
}
