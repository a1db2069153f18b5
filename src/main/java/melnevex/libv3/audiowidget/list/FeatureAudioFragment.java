/*
 * Shows one feature audio widget as a header with a title and cover above a grid of audio items,
 * and turns item actions into opening content, purchase or library flows, downloads, or a short
 * sample playback. Items come from the constructor or from later pages fetched when the grid is
 * scrolled to its end. Each batch gets prices by product id, and the grid adapter reads straight
 * from the items list. Samples play through a shared MediaPlayer that is handed to MusicService
 * while playing; any running music is paused and resumed afterwards. Two RoboSpice managers start
 * in onStart and stop in onStop, so requests run while the fragment is started.
 */
package melnevex.libv3.audiowidget.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.AppFeatureFlags;
import com.bumptech.glide.Glide;
import app.support.TaggedLog;
import melnevex.lib.analytic.CompositeAnalyticsTracker;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.AppContext;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookDetail;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookDetailList;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ookbeeme.service.audioapi.AudioWidgetApi;
import melnevex.lib.ookbeeme.service.audioapi.BooleanResponse;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.libv3.ImageOptionsHelper;
import melnevex.libv3.R;
import melnevex.libv3.listener.ShopEventListener;
import melnevex.libv3.listener.SingleActionListener;
import melnevex.libv3.listener.WidgetActionListener;
import melnevex.libv3.purchase.flow.PurchaseFlow2;
import melnevex.libv3.purchase.options.content.CachedContentInfo;
import melnevex.libv3.service.audio.AudioPriceLoader;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.servicev4.shop.feature.model.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.ui.audio.ItemView.FeatureBookAudioItemView;
import melnevex.libv3.ui.audio.ItemView.ItemSelectListener;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.dialog.DiscountCartDialog;
import melnevex.libv3.utilities.AppUtilities;
import melnevex.libv3.utilities.AudioUtils;
import melnevex.libv3.utilities.BookActionHelper;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.LibraryUtils;

public class FeatureAudioFragment extends Fragment {
    /**
     * The list the grid adapter reads. setItems replaces it and loadWidgetItems appends to it, so
     * it must stay non-null.
     */
    private List<AudioBookInfo2> items = new ArrayList<>();
    private ArrayAdapter<AudioBookInfo2> itemAdapter;
    private DisplayImageOptions imageOptions = ImageOptionsHelper.create(10, R.drawable.ic_cover_default);

    /**
     * Builds the sample detail request used by loadSample.
     */
    private AudioWidgetApi audioLoader = UserSessionManager.getInstance().getUserClient().getAudioPlayerApi();
    private boolean flag = false;
    /**
     * Set when MusicService was playing at the moment a sample became ready, so that music can be
     * resumed when the sample ends or is stopped.
     */
    private boolean resumeAfterSample = false;

    /**
     * contentRequestManager carries audio downloads from AudioUtils.requestAudio, and spiceManager
     * carries every other request here. Both are started and stopped with the fragment, and
     * cancelListener cancels both.
     */
    private JsonErrorSpiceRequest contentRequestManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    protected AutoDismissDialog progressDialog;
    private SingleActionListener callback; // callback when dismiss dialog

    /**
     * Action code chosen by the last item callback. openContent and BookActionHelper read it, so
     * each handler sets it before calling them.
     */
    private int currentAction = -1;

    /**
     * Empty until the full constructor sets it from the feature item's link. loadWidgetItems sends
     * it with every page request.
     */
    private String widgetCode = "";
    private WidgetInfo widgetInfo;

    private int position = 0;
    private View rootView;
    private TextView titleView;
    private ImageView coverView;
    private GridView audioGrid;
    private Runnable pendingRunnable = null;
    /**
     * Receives actions from each FeatureBookAudioItemView in the grid. Most handlers record an
     * action code and then open the item's link through openContent.
     */
    private ItemSelectListener itemActionListener = new ItemSelectListener() {
         @Override
        public void onBookAddedToPlaylist(AudioBookInfo2 mediaInfo) {
            // Do nothing
        }

         @Override
        public void onSectionMoreClicked(String linkUrl, ActionMenu menu) {

            currentAction = 2;
            // One helper runs three link actions, all with the same action code.
            BookActionHelper bookActionHelper = new BookActionHelper(getActivity(), ContentType.BOOK.getIntValue(), currentAction, spiceManager);
            bookActionHelper.loadUserWishList(linkUrl, menu);
            bookActionHelper.shareAudioByUrl(linkUrl);
            bookActionHelper.loadAudioWidget(linkUrl);
        }

         @Override
        public void onSectionShown(String linkUrl, ActionMenu menu) {
            currentAction = 3;
            openContent(linkUrl);
        }

         @Override
        public void onMoreClicked(String linkUrl, String title) {
            new DeepLinkHandler(getActivity(), spiceManager).loadAudioWidgetTitled(linkUrl, title);
        }

         @Override
        public void onSectionItemScrolled(String linkUrl, ActionMenu menu, int headerHeight) {
             currentAction = 4;
             new BookActionHelper(getActivity(), ContentType.AUDIO.getIntValue(), currentAction, spiceManager).addToWishListFromUrl(linkUrl);
        }

         @Override
        public void onBookDownloadClicked(AudioBookInfo2 book) {
            currentAction = 5;
            // Access is checked for the signed-in user's id. The download starts only when the
            // check passes; otherwise the purchase options are shown.
            if (LibraryUtils.getInstance2().checkAccessWithContext(getActivity(), ContentType.AUDIO.getIntValue(), book.getLinkId(),
                    UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())) {
                // Any playing sample is stopped before the audio request starts.
                stopPlayback();

                AudioUtils.requestAudio(getContext(), book.getLinkId(), contentRequestManager);
            } else {
                showLibraryDialog(book);
            }
        }

         @Override
        public void onBookPlayClicked(AudioBookInfo2 book) {
            currentAction = 8;
            openContent(book.getLinkUrl());
        }


        @Override
        public void onBookDetailClicked(AudioBookInfo2 book, String sectionTitle) {
            currentAction = 7;
            openContent(book.getLinkUrl());
        }


        @Override
        public void onGridItemClicked(AudioBookInfo2 book, String sectionTitle, AudioBookInfo2 header, int position) {
            openItemDialog(book, sectionTitle);
        }

        @Override
        public void onBookShareClicked(AudioBookInfo2 book) {
            currentAction = 15;
            openContent(book.getLinkUrl());
        }

         @Override
        public void onBookBuyClicked(AudioBookInfo2 book) {
            currentAction = 9;
            openContent(book.getLinkUrl());
        }

        @Override
        public void onBookRemoved(AudioBookInfo2 book) {
            // Works as a toggle for sample playback. A second tap on the item whose sample is
            // playing stops it and returns. A tap on another item stops the old sample and starts
            // the new one.
            if (selectedItem != null && selectedItem.isActiveSample()) {
                stopPlayback();
                if (selectedItem.getLinkIdAsInt() == book.getLinkIdAsInt()) return;
            }

            selectedItem = book;
            selectedItem.setActiveSample(true);
            // The last fetched detail is kept in audioSample, so replaying the same item skips the
            // network request. For example, tapping item 42 again after stopping it reuses the
            // detail whose audio id is 42.
            if (audioSample != null && audioSample.getAudioId() == selectedItem.getLinkIdAsInt()) {
                progressDialog.show(false, "Loading");
                startSamplePlayback();
            } else {
                loadSample();
            }
        }

        @Override
        public void onAudioItemClicked(AudioBookInfo2 book, String sectionTitle) {
            openItemDialog(book, sectionTitle);
        }

        @Override
        public void onAudioLongClicked(AudioBookInfo2 book) {
            AudioUtils.requestAudio(getContext(), book.getLinkId(), contentRequestManager);
        }

        @Override
        public void onAudioFavoriteToggled(AudioBookInfo2 book) {
            final AutoDismissDialog dialog = new AutoDismissDialog(getActivity());
            dialog.show(false, getString(R.string.loading));
            // Only registered users send the request. For anyone else the loading dialog is
            // dismissed at once and nothing more happens.
            if (UserSessionManager.getInstance().getUserSession().isRegistered()){

                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAudioApi().getFreeAudioRequest(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), book.getLinkId(), 2);
                spiceManager.execute(request, new RequestListener<BooleanResponse>() {
                    @Override
                    public void onRequestSuccess(BooleanResponse response) {
                        dialog.dismissDialog();
                        // The response's boolean value decides which toast appears. A failed
                        // request shows the same message as a false value.
                        if(response.getData().getValue()){
                            Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        dialog.dismissDialog();
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                dialog.dismissDialog();
            }
        }

        @Override
        public void onAudioInfoClicked(AudioBookInfo2 book) {
            currentAction = 10;
            openContent(book.getLinkUrl());
        }

        @Override
        public void onAudioMenuClicked(AudioBookInfo2 book, View view) {
            // The menu action reuses the sample toggle in onBookRemoved.
            onBookRemoved(book);
        }
    };

    private AudioBookInfo2 featureItem;
    private String sectionTitle;
    private int sectionIndex;
    private int pageSize;
    private boolean isPriority;
    private WidgetActionListener pageListener;
    private TextView subtitleView;
    private RelativeLayout headerLayout;
    private ProgressBar progressBar;

    private AudioBookInfo2 selectedItem;
    private AudioBookDetail audioSample;

    /**
     * Created lazily on the first call, with the content and auth paths as custom dimensions. It
     * needs an attached activity because it uses that activity's application context.
     */
    public CompositeAnalyticsTracker getAnalyticTracker() {
        if (analyticTracker == null) {
            analyticTracker = new CompositeAnalyticsTracker(getActivity().getApplicationContext());
            analyticTracker.setCustomDimensions(StorageHelper.contentPath, UserSessionManager.getInstance().getAuthPath());
        }
        return analyticTracker;
    }


    /**
     * Runs when the user cancels the loading dialog shown by loadSample. It stops any sample and
     * drops pending requests on both managers, so a pending sample request ends without starting
     * playback.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            stopPlayback();
            if (spiceManager.getPendingRequestCount() > 0)
                spiceManager.cancelAllRequests();
            if (contentRequestManager.getPendingRequestCount() > 0)
                contentRequestManager.cancelAllRequests();
        }
    };

    /**
     * Every callback is empty except onSwipeStart, which shows the discount cart dialog. onDetach
     * is reached from showLibraryDialog after a purchase completes.
     */
    private ShopEventListener homeListener = new ShopEventListener() {
        @Override
        public void onAttach() {

        }

        @Override
        public void onBannerClick(View baseInfo, String tags, String description, int position) {

        }

        @Override
        public void onPageChanged() {

        }

        @Override
        public void onBookClick(BookInfo bookInfo, int position) {

        }

        @Override
        public void onCoverClick(View view, String id, String title, int position) {

        }

        @Override
        public void onActionClick(View view, String id, String title, int position) {

        }

        @Override
        public void onTitleClick(View view, String id, String title, int position) {

        }

        @Override
        public void onWidgetClick(WidgetInfo widgetInfo, int position) {

        }

        @Override
        public void onImageClick(View view, String id, String title, int position) {

        }

        @Override
        public void onScrolled(int scrolledSum, int deltaY) {

        }

        @Override
        public void onTagClick(String tag) {

        }

        @Override
        public void onScrollTop() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onLikeClick(View view, String bookId, String authorId, int position) {

        }

        @Override
        public void onPriceClick(View view, String id, String title, int position) {

        }

        @Override
        public void onCommentClick(View view, String bookId, String authorId, int position) {

        }

        @Override
        public void onFollowToggle(String authorId, boolean isFollow) {

        }

        @Override
        public void onShareClick(String bookId, String linkUrl, int position) {

        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onDetach() {

        }

        @Override
        public void onMoreClick() {

        }

        @Override
        public void onTabSelected(int pos) {

        }

        @Override
        public void onNextPage() {

        }

        @Override
        public void onLoaded() {

        }

        @Override
        public void onRefreshStart() {

        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onShowMenu() {

        }

        @Override
        public void onHideMenu() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onPreviousPage() {

        }

        @Override
        public void onSearchOpen() {

        }

        @Override
        public void onErrorShown() {

        }

        @Override
        public void onCloseSearch() {

        }

        @Override
        public void onSwipeStart() {
            DiscountCartDialog.getInstance().show(getFragmentManager(), "");
        }

        @Override
        public void onSwipeEnd() {

        }
    };

    private CompositeAnalyticsTracker analyticTracker;
    private boolean isAttached;

    /**
     * Uses the no-argument constructor, so items start empty, featureItem is null and widgetCode
     * is empty. The number is only stored in the arguments under "num".
     */
    public static FeatureAudioFragment newInstance(int num) {
        FeatureAudioFragment f = new FeatureAudioFragment();
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // pageListener comes only from the full constructor, so this call is skipped when it
        // was not set.
        if (!AppFeatureFlags.PAGING_ENABLED && pageListener != null) {
            pageListener.onLoadMore();
        }
    }

    public FeatureAudioFragment() {
    }

    /**
     * State passed here is kept only in fields, not in the arguments Bundle. A null items list
     * keeps the empty default. Prices are requested at once for whatever items were passed.
     */
    public FeatureAudioFragment(List<AudioBookInfo2> items, AudioBookInfo2 featureItem, String sectionTitle, int sectionIndex, int pageSize, boolean isPriority, WidgetActionListener pageListener, int position) {
        if (items != null) {
            this.items = items;
        }
        this.featureItem = featureItem;
        // Later pages are asked of the widget whose first page the caller loaded by this item's link.
        this.widgetCode = featureItem != null ? featureItem.getLinkUrl() : "";
        this.sectionTitle = sectionTitle;
        this.sectionIndex = sectionIndex;
        this.pageSize = pageSize;
        this.isPriority = isPriority;
        this.pageListener = pageListener;
        this.position = position;
        loadPrices(this.items);
    }

    private void loadSample() {
        // The cancel listener lets the user abort both the request and the later start of
        // playback.
        progressDialog.showWithCancelListener(false, "Loading", cancelListener);

        // The book id is the last path segment of the link URL
        int paths = selectedItem.getLinkUrl().split("/").length;
        // For example, a link "shop/audio/123" splits into 3 parts, and index 2 gives "123", so
        // bookId becomes 123. A last segment that is not an integer makes parseInt throw
        // NumberFormatException.
        String bookIdStr = selectedItem.getLinkUrl().split("/")[paths - 1];
        selectedItem.setBookId(Integer.parseInt(bookIdStr));
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest contentRequest = audioLoader.getAudioDetailRequest(StorageHelper.folderName, "" + selectedItem.getLinkIdAsInt());
        // The cache key includes the link id, so each item's detail is cached separately under the
        // default policy.
        spiceManager.execute(contentRequest, "audiosample" + selectedItem.getLinkIdAsInt(), AppFeatureFlags.CachePolicy.DEFAULT,
                new RequestListener<AudioBookDetailList>() {

                    @Override
                    public void onRequestSuccess(AudioBookDetailList audioSampleObjectList) {
                        audioSample = audioSampleObjectList.getData();
                        startSamplePlayback();
                    }

                    @Override
                    public void onRequestFailure(SpiceException e) {
                        // A failed request is only logged.
                        TaggedLog.debug("Audio.Sample", "REQUEST FAILED");
                    }
                });
    }

    /**
     * Shared player from AppUtilities. Sample playback and stopPlayback both go through it, so it
     * holds one sample source at a time.
     */
    private MediaPlayer getMediaPlayer() {
        return AppUtilities.getInstance().getPlayer();
    }

    /**
     * Reads from the library database opened for the signed-in user's id text.
     */
    private UserLibraryInfo getUserLibraryInfo(String issueCode) {
        return OrmUserLibraryDatabaseManager.getInstance(getContext(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText()).getUserLibraryInfoByIssueCode(issueCode);
    }

    /**
     * Maps a product id to every item carrying it, so one price result can be applied to several
     * items. loadPrices fills it and applyPrices reads it.
     */
    private Map<String, List<AudioBookInfo2>> itemsByCode = new HashMap<>();
    /**
     * Bound to the looper of the thread that constructs the fragment. applyPrices posts adapter
     * refreshes to it.
     */
    private Handler handler = new Handler();

    private void loadPrices(List<AudioBookInfo2> items) {
        AudioPriceLoader loader = new AudioPriceLoader(getActivity(), spiceManager);
        final List<PriceInfo> prices = new ArrayList<>();
        ArrayList<String> codes = new ArrayList<>();

        // Items without a product id are skipped and never get a price.
        for (AudioBookInfo2 info : items) {
            String code = info.getPaysBuyProductId();
            if (code == null || code.isEmpty()) continue;
            codes.add(code);
            List<AudioBookInfo2> mediaInfo = itemsByCode.get(code);
            if (mediaInfo == null) {
                mediaInfo = new ArrayList<>();
                itemsByCode.put(code, mediaInfo);
            }
            mediaInfo.add(info);
        }

        // On error nothing changes, so items keep whatever price they already had.
        loader.loadPrices(codes, new AudioPriceLoader.PriceCallback() {
            @Override
            public void onPricesLoaded(ArrayList<PriceInfo> priceInfoList) {
                prices.clear();
                prices.addAll(priceInfoList);
                applyPrices(prices, itemsByCode);
            }
            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog must exist before any sample is loaded, because loadSample and onBookRemoved
        // show it without a null check.
        createProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds the header views and the grid that initViews looks up.
        rootView = inflater.inflate(R.layout.ob_fragment_feature_audio, container, false);
        initViews();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onRefresh is sent under the same condition as the onAttach call, so the two always
        // pair up.
        if (!AppFeatureFlags.PAGING_ENABLED && pageListener != null)
            pageListener.onRefresh();
    }

    private void createProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new AutoDismissDialog(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both managers start with the activity here and are asked to stop in onStop.
        spiceManager.start(getActivity());
        contentRequestManager.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        contentRequestManager.shouldStop();
        // Drops the image loader's in-memory cache while the fragment is stopped.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    private void startSamplePlayback() {
        try {
            // setDataSource only works on a player in the idle state. That is why the completion
            // listener and stopPlayback both reset the player.
            getMediaPlayer().setDataSource(audioSample.getSampleFileUrl());
            // prepareAsync returns at once; playback starts only in onPrepared.
            getMediaPlayer().prepareAsync();
            TaggedLog.debug("Audio.Sample", "Preparing");
            getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Handing the player and musicCallback to MusicService lets the service stop
                    // the sample through onStopSample. The playing state is read before
                    // pauseIfPlaying, so resumeAfterSample records whether music must resume
                    // later.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setPlayer(mp, musicCallback);
                        if(MusicService.getInstance().isPlaying()){
                            resumeAfterSample = true;
                        } else {
                            resumeAfterSample = false;
                        }
                    }

                    MusicService.pauseIfPlaying();
                    mp.start();
                    progressDialog.dismissDialog();
                }
            });
            getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (MusicService.getInstance() != null) {
                        // Detaches the player from the service, then resets it so the next sample
                        // can set a source. Music resumes afterwards only if it was playing
                        // before.
                        MusicService.getInstance().setPlayer(null, musicCallback);
                    }
                    mp.reset();
                    if(resumeAfterSample) {
                        MusicService.playIfPaused();
                    }
                }
            });

        } catch (IOException e) {
            // An IOException from setDataSource is only printed.
            e.printStackTrace();
        }
    }

    protected void dismissDialogs() {
        // The callback, if set, is told only after the dialog is dismissed.
        progressDialog.dismissDialog();
        if (callback != null) callback.onTap();
    }

    public void setItems(List<AudioBookInfo2> items) {
        // Must run after onCreateView, because the adapter is notified directly. Clearing
        // loadingMore lets the scroll listener ask for the next page.
        this.items = items;
        loadPrices(this.items);
        itemAdapter.notifyDataSetChanged();
        loadingMore = false;
    }

    private boolean loadingMore = false;

    public void stopPlayback() {
        // The item's active-sample flag is cleared even when nothing plays. The player, the music
        // resume and the grid refresh are touched only while the player is playing.
        if (selectedItem != null)
            selectedItem.setActiveSample(false);
        if (getMediaPlayer().isPlaying()) {
            getMediaPlayer().stop();
            getMediaPlayer().reset();
            if(resumeAfterSample) {
                MusicService.playIfPaused();
            }
            itemAdapter.notifyDataSetChanged();
        }
    }

    private void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    private void loadWidgetItems(int totalItemCount, int pageSize) {
        // Set first so no second page request starts while this one runs.
        loadingMore = true;
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidget(widgetCode, totalItemCount, pageSize);
        spiceManager.execute(request, new RequestListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onRequestSuccess(final ObAudioWidgetCoreRequestResult result) {
                // New items are appended to the same list, and setItems then reprices the whole
                // list and clears loadingMore. On failure loadingMore stays set, so the scroll
                // listener sends no further page request.
                items.addAll(result.getResult().getList());
                setItems(items);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    private void applyPrices(List<PriceInfo> list, Map<String, List<AudioBookInfo2>> itemsByCode) {
        // Every item grouped under a price's code gets that price, converted by parseToolderPrice.
        for (PriceInfo info : list) {
            final List<AudioBookInfo2> mediaInfo = itemsByCode.get(info.getCode());
            for (AudioBookInfo2 audioBook : mediaInfo) {
                audioBook.setPriceInfo(info.parseToolderPrice());
            }
        }
        // The refresh runs on the handler's thread rather than on the thread of the price
        // callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                itemAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showLibraryDialog(AudioBookInfo2 book) {
        // Any sample is stopped before the purchase options open in the child fragment manager.
        stopPlayback();

        PurchaseFlow2 flow = new PurchaseFlow2(new CachedContentInfo(book), getActivity(), spiceManager) {
            @Override
            public void onPurchaseComplete() {
                homeListener.onDetach();
            }
        };
        flow.showOptions(getChildFragmentManager());
    }

    /**
     * MusicService calls onStopSample to end a sample it holds. It runs the same stopPlayback as a
     * user stop.
     */
    private MusicService.PlayerCallback musicCallback = new MusicService.PlayerCallback() {
        @Override
        public void onStopSample() {
            stopPlayback();
        }
    };


    private void openItemDialog(AudioBookInfo2 book, String name) {
        // Any sample is stopped before the item and its section name go to DeepLinkHandler.
        stopPlayback();
        new DeepLinkHandler(getActivity(), spiceManager).playAudioItem(book, name);
    }

    private void openContent(String linkUrl) {
        // Uses the currentAction set by the caller, so the helper sees which item action led here.
        new BookActionHelper(getActivity(), ContentType.AUDIO.getIntValue(), currentAction, spiceManager).loadAudioWidget(linkUrl);

    }

    protected void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        coverView = (ImageView) rootView.findViewById(R.id.imgCover);
        audioGrid = (GridView) rootView.findViewById(R.id.s_audio_grid_view);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.rlHeader);
        subtitleView = (TextView) rootView.findViewById(R.id.tvSubTitle);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        titleView.setText(featureItem != null ? featureItem.getTitle() : "");

        headerLayout.setVisibility(View.GONE);

        // A missing feature item or image falls back to the default cover. thumbnail(0.5f) shows a
        // half-size version first.
        if (featureItem == null || featureItem.getImageUrl() == null) {
            Glide.with(getContext()).load(R.drawable.ic_cover_default).thumbnail(0.5f).into(coverView);
        } else {
            Glide.with(getContext()).load(featureItem.getImageUrl()).thumbnail(0.5f).into(coverView);
        }

        // Resource id 0 is never used, because getView builds the views itself. getCount and
        // getView read the items field, so a replaced or grown list shows after
        // notifyDataSetChanged without being copied into the adapter.
        itemAdapter = new ArrayAdapter<AudioBookInfo2>(getActivity(), 0) {

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public View getView(final int position, View view, ViewGroup parent) {
                // The cast holds because getView only ever creates FeatureBookAudioItemView for
                // this grid, so recycled views are always that type.
                FeatureBookAudioItemView itemView = (FeatureBookAudioItemView) view;
                if (itemView == null) {
                    itemView = new FeatureBookAudioItemView(getContext(), itemActionListener, spiceManager, getActivity());
                }
                itemView.setInfo(items.get(position));
                return itemView;
            }
        };
        audioGrid.setAdapter(itemAdapter);
        audioGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The section name is the feature title, or empty when there is no feature item.
                openItemDialog(items.get(i), featureItem != null ? featureItem.getTitle() : "");
            }
        });

        audioGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // One past the index of the last visible item.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // Zero means nothing is visible, as with an empty list, so no page is requested.
                if (lastInScreen == 0) {
                    return;
                }

                // Load the next page once the last item is on screen
                if (lastInScreen == totalItemCount) {
                    // For example, first 50, visible 10 and total 60 give 60 == 60, so the next
                    // page is requested with count 60 and page size 60. After setItems adds that
                    // page the total grows, and the next request waits until the grid reaches its
                    // end again.
                    if (!loadingMore) {
                        loadingMore = true;
                        loadWidgetItems(totalItemCount, 60);
                    }
                }
            }
        });

    }
}
