/*
 * Shows a grid of shop items (section headers, library items, audio, books and SkillLane entries)
 * and plays short audio samples from it. The fragment and its AudioAdapter share one item list:
 * setData fills it, scrolling to the end pages in more search results through appendWidgets, and
 * price fetches refresh the grid as they finish. A sample tap resolves the selected position,
 * loads or reuses the audio detail, and plays it on the player from AppUtilities. Background
 * MusicService audio is paused during the sample and resumed afterwards if it had been playing.
 * onStart must run before requests are sent, and setupRecyclerView must run before any playback
 * method, because those methods use the adapter and loading dialog it creates.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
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
import melnevex.libv3.servicev4.price.paysbuy.PaysbuyPriceFetcher;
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
 * Its data arrives through newInstance, which calls setData. onSaveInstanceState stores nothing of
 * its own, so the list, content type and keyword exist only in memory.
 */
public class AudioSampleListFragment extends BaseAnalyticsFragment {

    /**
     * setData copies the given items into the fragment's own list, so later changes to the
     * caller's list are not seen here. The callback receives the new total item count each time a
     * page is appended.
     */
    public static AudioSampleListFragment newInstance(List<ShopItem> items, ContentType contentType, String keyword, IndexListener callback) {
        AudioSampleListFragment frag = new AudioSampleListFragment();
        frag.setData(items, contentType, keyword, callback);
        return frag;
    }

    private AudioAdapter adapter;
    private ContentType contentType;
    /**
     * This list is shared by reference with AudioAdapter and read by the span lookup, so appending
     * to it and then calling notifyDataSetChanged is how new pages appear. Replacing the reference
     * would disconnect the adapter.
     */
    private List<ShopItem> items = new ArrayList<ShopItem>();
    /**
     * One manager serves paging, price fetches, sample loads, view holders and the action helpers.
     * It is started in onStart and stopped in onStop.
     */
    private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    /**
     * Blocks a second page request while one is pending. The scroll listener sets it and
     * appendWidgets clears it, so an empty or failed page leaves it set and stops further paging.
     */
    private boolean loadingMore = false;
    private String searchKeyword;
    private IndexListener widgetCallback;
    private Handler handler = new Handler();
    /**
     * Records whether MusicService was playing when the sample started. The completion listener
     * and stopPlayback resume background audio only when this is true.
     */
    private boolean resumeAfterSample = false;
    private ContentActions2.ContentActionsBuilder contentActions;
    /**
     * Stays -1 until an ItemSelectListener callback stores a code. playAudioUrl and
     * onSectionMoreClicked pass the current value to BookActionHelper, so callers set it first.
     */
    private int sourceType = -1;
    private AudioWidgetApi audioApi;

    /**
     * Reads the audio API from the user client while the fragment is constructed, so
     * UserSessionManager must already hold a user client at that point.
     */
    public AudioSampleListFragment() {
        audioApi = UserSessionManager.getInstance().getUserClient().getAudioPlayerApi();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain the recycler_view id, which setupRecyclerView looks up.
        return inflater.inflate(R.layout.fragment_audio_sample_list, container, false /*attachedToRoot*/);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();

        // The manager is created once with the field and reused across start and stop cycles, so
        // this check keeps it from being started twice when onStart runs again.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }

        // Built once, after the manager is started, and reused by every book and audio holder
        // created later.
        if (contentActions == null) {
            contentActions = ContentActions2.builder(spiceManager, getActivity());
        }
    }

    @Override
    public void onStop() {

        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The grid, adapter and scroll listener are rebuilt each time the view is created, and
        // they all point to the same item list.
        setupRecyclerView(view);
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    protected String getScreenName() {
        return null;
    }

    /**
     * Every player call in this fragment goes through this getter, which returns the player held
     * by the AppUtilities singleton instead of creating a new one.
     */
    private MediaPlayer getMediaPlayer() {
        return AppUtilities.getInstance().getPlayer();
    }

    /**
     * An empty list returns immediately. Otherwise the whole list goes to PaysbuyPriceFetcher, and
     * the grid is redrawn when its callback fires. After a page is appended, every item, old and
     * new, is passed again.
     */
    private void fetchPrices(List<ShopItem> items) {
        if (items.size() == 0) return;

        PaysbuyPriceFetcher.with(spiceManager)
                .init(items, new common.concurrent.task.BackgroundTask.ResultCallback<Void>() {
                    @Override
                    public void onResult(Void result) {
                        // The adapter can be null here, so it is checked before the grid is
                        // refreshed.
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                })
                .start();
    }

    /**
     * Creates the dialog lazily and keeps one instance. loadSample, onBookRemoved and
     * dismissLoading all use it without a null check, so it must exist before they run.
     */
    private void ensureLoadingDialog() {
        if (loadingDialog == null) loadingDialog = new AutoDismissDialog(getActivity());
    }

    protected AutoDismissDialog loadingDialog;

    /**
     * Returns early when no detail has been loaded, when the user cancelled, or when the sample
     * URL is empty. In those cases the loading dialog is left as it is.
     */
    private void playSample() {
        if (audioSample == null || sampleCancelled || TextUtils.isEmpty(audioSample.getSampleFileUrl()))
            return;

        try {
            // Resetting returns the MediaPlayer to its Idle state, which is the only state in
            // which setDataSource is allowed, whatever the player was doing before.
            getMediaPlayer().reset();
            getMediaPlayer().setDataSource(audioSample.getSampleFileUrl());
            getMediaPlayer().prepareAsync();
            app.util.Logger.debug("Audio.Sample", "Preparing");
            getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Checks again because the loading dialog may have been cancelled while the
                    // player was preparing. In that case the prepared player is reset instead of
                    // started.
                    if (audioSample != null && !sampleCancelled) {
                        if (MusicService.getInstance() != null) {

                            // Hands the prepared player to MusicService together with
                            // musicServiceListener. This lets the service end the sample through
                            // onStopSample, which leads to stopPlayback.
                            MusicService.getInstance().setPlayer(mp, musicServiceListener);

                            // This is read before pauseIfPlaying runs, so it captures the playback
                            // state from before the pause.
                            resumeAfterSample = MusicService.getInstance().isPlaying();
                        }

                        MusicService.pauseIfPlaying();
                        mp.start();
                        dismissLoading();
                    } else {
                        getMediaPlayer().reset();
                    }
                }
            });

            // When the sample ends, the player is detached from the service, and background audio
            // resumes only if it was playing when the sample began.
            getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setPlayer(null, musicServiceListener);
                    }

                    if (resumeAfterSample) {
                        MusicService.playIfPaused();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setupRecyclerView(View root) {
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // The column count comes from resources. SkillLane lists use their own count.
        int spans = getResources().getInteger(R.integer.grid_column_count);
        if (contentType == ContentType.SKILLLANE)
            spans = getResources().getInteger(R.integer.skilllane_column_count);

        final int fullSpan = spans;
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spans);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // With 3 columns, a header at position 0 returns 3 and fills the row, and every other
            // item returns 1. The size check returns 1 for any position past the end of the list
            // instead of throwing.
            @Override
            public int getSpanSize(int position) {
                // section headers take the whole row
                return items.size() > position && items.get(position).getContentType() == ContentType.NONE ? fullSpan : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // Adding the child count to the first visible position gives one past the last
                // visible item. For example, first 14 plus 6 children gives 20, which equals a
                // total of 20, so loadMore(20, 20) asks for the next 20 starting at offset 20. The
                // offset counts header rows too.
                int lastVisibleItem = firstVisibleItem + layoutManager.getChildCount();

                // A sum of zero means nothing is laid out. Without this check an empty grid (0 ==
                // 0) would request a page.
                if (lastVisibleItem == 0) return;

                if ((lastVisibleItem == totalItemCount) && !loadingMore) {
                    loadingMore = true;
                    loadMore(totalItemCount, 20);
                }
            }
        });
        // The adapter receives the fragment's own list, so appendWidgets and the adapter work on
        // the same items.
        adapter = new AudioAdapter(items);
        recyclerView.setAdapter(adapter);

        ensureLoadingDialog();

        // The dialog and the price fetch are set up after the adapter exists, because the fetch
        // callback refreshes it.
        fetchPrices(items);
    }

    /**
     * Sends a typed search request with the content type, the parental-control flag, the keyword,
     * the offset and page size, the storage folder and the access token. Only a successful
     * response with at least one widget is appended. An empty response or a failure leaves
     * loadingMore set.
     */
    private void loadMore(int start, int length) {
        BaseRestRequest request =
                AlacarteClientService.INSTANCE.getShopApi().requestGetSearchShopInfoByType(
                        contentType,
                        AppPreferences.isParentalControlOn(getActivity()),
                        searchKeyword,
                        start,
                        length,
                        StorageHelper.folderName,
                        UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
        spiceManager.execute(request, new RequestListener<SearchShopResult>() {
            @Override
            public void onRequestSuccess(SearchShopResult response) {

                if (response != null
                        && response.getData() != null
                        && !org.springframework.util.CollectionUtils.isEmpty(response.getData().getWidgets())) {
                    appendWidgets(response.getData().getWidgets());
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    /**
     * Each widget is turned into an item with toFeatureItemInfo and appended. For example, 20
     * items plus 20 widgets makes the callback receive 40. widgetCallback must be non-null, and
     * newInstance is where it is set.
     */
    private void appendWidgets(List<SearchShopWidgetInfo> widgets) {
        loadingMore = false;
        if (!org.springframework.util.CollectionUtils.isEmpty(widgets)) {
            for (int i = 0; i < widgets.size(); i++) {
                items.add(widgets.get(i).toFeatureItemInfo());
            }

            widgetCallback.onIndexSelected(items.size());
            adapter.notifyDataSetChanged();
            fetchPrices(items);
        }
    }

    /**
     * Stops any sample first so it does not overlap the item that DeepLinkHandler starts.
     */
    private void playAudioItem(AudioBookInfo2 item, String section) {
        stopPlayback();
        new DeepLinkHandler(getActivity(), spiceManager).playAudioItem(item, section);
    }

    /**
     * Uses whatever sourceType the caller stored just before, with AUDIO as the content type.
     */
    private void playAudioUrl(String url) {
        new BookActionHelper(getActivity(), ContentType.AUDIO.getIntValue(), sourceType, spiceManager).loadAudioWidget(url);
    }

    /**
     * Uses clear and addAll instead of assigning the list, so the reference held by the adapter
     * and the span lookup stays valid.
     */
    private void setData(List<ShopItem> items, ContentType contentType, String searchKeyword, IndexListener callback) {
        this.items.clear();
        this.items.addAll(items);
        this.contentType = contentType;
        this.searchKeyword = searchKeyword;
        this.widgetCallback = callback;
    }

    /**
     * Stops the sample before the purchase options open as a child fragment. On completion the
     * flow notifies musicListener.
     */
    private void showPaymentDialog(AudioBookInfo2 item) {
        stopPlayback();

        new PurchaseFlow2(new CachedContentInfo(item), getActivity(), spiceManager) {
            @Override
            public void onPurchaseComplete() {
                musicListener.onDetach();
            }
        }.showOptions(getChildFragmentManager());
    }

    /**
     * The comparison is exact and case-sensitive: only "Library" maps to header_library, and every
     * other title maps to header_other. The title must not be null, because equals is called on
     * it.
     */
    private String headerTitle(String title) {
        if (title.equals("Library"))
            return getResources().getString(R.string.header_library);
        else
            return getResources().getString(R.string.header_other);
    }

    /**
     * getItemViewType picks one of five int types, onCreateViewHolder inflates the matching
     * layout, onBindViewHolder binds by type, and onViewRecycled clears the Glide image on the
     * cover.
     */
    public class AudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public View rootView;
            public TextView titleView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                titleView = (TextView) itemView.findViewById(R.id.header_title);
            }
        }

        /**
         * The constructor replaces this empty list with the fragment's list, so both hold the same
         * items.
         */
        private List<ShopItem> items = new ArrayList<>();

        /**
         * These ids are compared with == in every adapter method, so they must stay distinct from
         * each other.
         */
        private int libraryType = 1;
        private int audioType = 2;
        private int bookType = 3;
        private int headerType = 4;
        private int skillLaneType = 5;

        /**
         * One Glide bitmap request builder is shared by audio and book grid holders. It is built
         * from getActivity, so the adapter must be created while the fragment is attached.
         */
        private com.bumptech.glide.BitmapTypeRequest<String> requestBuilder;

        public AudioAdapter(List<ShopItem> items) {
            this.items = items;
            requestBuilder = com.bumptech.glide.Glide.with(getActivity()).from(String.class).asBitmap();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * LibraryItem is checked first, so a library entry is never treated as a header or audio
         * item; for example, a LibraryItem with AUDIO content still returns libraryType. Any
         * content type other than NONE, AUDIO or SKILLLANE falls through to bookType.
         */
        @Override
        public int getItemViewType(int position) {
            FeatureItem item = items.get(position);
            if (item instanceof LibraryItem) return libraryType;
            else if (item.getContentType() == ContentType.NONE)
                return headerType;
            else if (item.getContentType() == ContentType.AUDIO)
                return audioType;
            else if (item.getContentType() == ContentType.SKILLLANE)
                return skillLaneType;
            else return bookType;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            // Keeps twice the column count of idle holders per type; with 3 columns that is 6 each
            // for the four card types. Headers keep the pool's default size.
            int margins = recyclerView.getContext().getResources().getInteger(R.integer.grid_column_count) * 2;
            recyclerView.getRecycledViewPool().setMaxRecycledViews(libraryType,
                    margins);
            recyclerView.getRecycledViewPool().setMaxRecycledViews(audioType,
                    margins);
            recyclerView.getRecycledViewPool().setMaxRecycledViews(bookType,
                    margins);
            recyclerView.getRecycledViewPool().setMaxRecycledViews(skillLaneType,
                    margins);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            FeatureItem feature = items.get(i);
            final int type = viewHolder.getItemViewType();
            if (type == libraryType) {
                ((UserLibraryViewHolder) viewHolder).bind(feature);
            } else if (type == headerType) {
                ((HeaderViewHolder) viewHolder).titleView.setText(headerTitle(feature.getTitle()));
            } else if (type == audioType && feature.getContentType() == ContentType.AUDIO) {
                AudioSampleHolder holder = (AudioSampleHolder) viewHolder;
                // The holder reports its position through playbackListener. That position becomes
                // selectedIndex, which onBookRemoved reads.
                holder.setListener(playbackListener);
                holder.setPosition(i);
                holder.setDescriptionVisible(false);
                holder.bind(feature);
            } else if (type == skillLaneType) {
                BookViewHolder holder = (BookViewHolder) viewHolder;
                holder.setPosition(i);
                holder.bind(feature);
            } else {
                BookItemViewHolder2 holder = (BookItemViewHolder2) viewHolder;
                // Grid book holders are created without a callback, so contentActions is attached
                // here each time one is bound.
                holder.setCallback(contentActions);
                holder.setPosition(i);
                holder.setDescriptionVisible(false);
                holder.bind(feature);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            if (type == libraryType) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ooo_user_library_item, viewGroup, false);
                return new UserLibraryViewHolder(view, getActivity(), spiceManager, ContentType.NONE);
            } else if (type == headerType) {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.ooo_header_section,
                                viewGroup, false /*attachToParent*/);
                return new HeaderViewHolder(view);
            } else if (type == audioType) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ooo_widget_grid_item, viewGroup, false /*attachToParent*/);

                // The holder is typed as BookItemViewHolder2 so that setCallback can be called.
                // Audio holders get contentActions when they are created.
                BookItemViewHolder2 holder = new AudioSampleHolder(view, getActivity(), spiceManager, ContentType.AUDIO, requestBuilder);
                holder.setCallback(contentActions);
                return holder;
            } else if (type == skillLaneType) {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.ooo_widget_list_item,
                                viewGroup, false /*attachToParent*/);
                return new BookViewHolder(view, spiceManager, contentActions, ContentType.SKILLLANE.getIntValue());
            } else {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ooo_widget_grid_item, viewGroup, false /*attachToParent*/);

                // This fallback branch covers every type not matched above, and bookType is the
                // one getItemViewType produces for it.
                return new BookItemViewHolder2(view, spiceManager, ContentType.NONE, requestBuilder);
            }
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            final int type = holder.getItemViewType();
            if (type == headerType)
                return;

            ImageView imageView = null;
            if (type == libraryType)
                imageView = ((UserLibraryViewHolder) holder).getCoverView();
            else if (type == audioType)
                imageView = ((AudioSampleHolder) holder).getCoverImage();
            else if (type == skillLaneType)
                imageView = ((BookViewHolder) holder).getCoverImage();
            else
                imageView = ((BookItemViewHolder2) holder).getCoverImage();

            com.bumptech.glide.Glide.clear(imageView);
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            super.setHasStableIds(hasStableIds);
        }
    }

    /**
     * Stores the position the holder reports. onBookRemoved uses it to find the SelectableShopItem
     * for the sample.
     */
    private AudioSampleHolder.PlaybackListener playbackListener = new AudioSampleHolder.PlaybackListener() {
        @Override
        public void onPlaybackChanged(int position) {
            selectedIndex = position;
        }
    };

    /**
     * Most callbacks store a numeric sourceType code before delegating, so the helper they call
     * receives that code.
     */
    private ItemSelectListener itemSelectListener = new ItemSelectListener() {

        @Override
        public void onSectionMoreClicked(String url, ActionMenu menu) {
            sourceType = 2;

            // This one builder, created with BOOK content type, runs three actions for the same
            // URL.
            BookActionHelper helper = new BookActionHelper(getActivity(), ContentType.BOOK.getIntValue(), sourceType, spiceManager);
            helper.loadUserWishList(url, menu);
            helper.shareAudioByUrl(url);
            helper.loadAudioWidget(url);
        }

        @Override
        public void onSectionShown(String url, ActionMenu menu) {
            sourceType = 3;
            playAudioUrl(url);
        }

        @Override
        public void onMoreClicked(String tag, String title) {
            new DeepLinkHandler(getActivity(), spiceManager).loadAudioWidgetTitled(tag, title);
        }

        @Override
        public void onSectionItemScrolled(String url, ActionMenu menu, int offset) {
            sourceType = 4;
            new BookActionHelper(getActivity(), ContentType.AUDIO.getIntValue(), sourceType, spiceManager).addToWishListFromUrl(url);
        }

        @Override
        public void onBookDownloadClicked(AudioBookInfo2 item) {
            sourceType = 5;

            // Access is checked against the local library using the item's link id and the current
            // user id. With access the audio opens directly; without it the payment options are
            // shown.
            boolean hasAccess =
                    LibraryUtils.getInstance2().checkAccessWithContext(getActivity(), ContentType.AUDIO.getIntValue(), item.getLinkId(),
                            UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId());

            if (hasAccess) {
                stopPlayback();
                AudioUtils.openAudio(getActivity(), item.getLinkId(), spiceManager);
            } else {
                showPaymentDialog(item);
            }
        }

        @Override
        public void onBookPlayClicked(AudioBookInfo2 item) {
            sourceType = 8;
            playAudioUrl(item.getLinkUrl());
        }

        @Override
        public void onAudioMenuClicked(AudioBookInfo2 audio, View view) {
            onBookRemoved(audio);
        }

        @Override
        public void onBookDetailClicked(AudioBookInfo2 item, String tag) {
            sourceType = 7;
            playAudioUrl(item.getLinkUrl());
        }

        @Override
        public void onGridItemClicked(AudioBookInfo2 item, String url, AudioBookInfo2 book, int offset) {
            playAudioItem(item, url);
        }

        @Override
        public void onBookShareClicked(AudioBookInfo2 item) {
            sourceType = 15;
            playAudioUrl(item.getLinkUrl());
        }

        @Override
        public void onBookBuyClicked(AudioBookInfo2 item) {
            sourceType = 9;
            playAudioUrl(item.getLinkUrl());
        }

        // Acts as the sample toggle. With no selection it returns. Otherwise it stops the active
        // sample, and if the tap is on the same audio it stops there; for example, tapping 42
        // while 42 plays only stops it, and tapping 17 stops 42 and starts 17. The item at
        // selectedIndex must be a SelectableShopItem.
        @Override
        public void onBookRemoved(AudioBookInfo2 audio) {
            if (selectedIndex == noSelection) return;
            SelectableShopItem item = (SelectableShopItem) items.get(selectedIndex);
            if (currentAudio != null && currentItem != null) {
                if (currentAudio.isActiveSample() && currentItem.isSelected()) {
                    stopPlayback();
                    // The issue code is parsed as an int, so it must be a numeric string;
                    // otherwise parseInt throws NumberFormatException.
                    if ((currentAudio.getLinkIdAsInt() == audio.getLinkIdAsInt()) &&
                            (Integer.parseInt(currentItem.getIssueCode()) == audio.getLinkIdAsInt())) {
                        return;
                    }
                }
            }

            currentAudio = audio;
            currentItem = item;

            currentAudio.setActiveSample(true);
            currentItem.setSelected(true);
            // Clears any earlier dialog cancellation so that it does not suppress this new sample.
            sampleCancelled = false;

            // If the cached detail matches this audio id, it is played again without a network
            // request. This path shows the dialog without a cancel listener, while loadSample
            // shows it with one.
            if (audioSample != null && audioSample.getAudioId() == currentAudio.getLinkIdAsInt()) {
                loadingDialog.show(false, "Loading");
                playSample();
            } else {
                loadSample();
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onAudioItemClicked(AudioBookInfo2 item, String url) {
            playAudioItem(item, url);
        }

        @Override
        public void onAudioLongClicked(AudioBookInfo2 item) {
            sourceType = 14;

            stopPlayback();
            AudioUtils.openAudio(getActivity(), item.getLinkId(), spiceManager);
        }

        @Override
        public void onBookAddedToPlaylist(AudioBookInfo2 item) {

        }

        @Override
        public void onAudioFavoriteToggled(AudioBookInfo2 item) {
            new AutoDismissDialog(getActivity()).show(false, getString(R.string.add_to_library_progress));
            if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                // The request is sent only for registered users. The token, the link id and 2 are
                // passed exactly as shown.
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAudioApi().getFreeAudioRequest(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), item.getLinkId(), 2);
                spiceManager.execute(request, new RequestListener<BooleanResponse>() {
                    @Override
                    public void onRequestSuccess(BooleanResponse isSuccess) {
                        dismissLoading();
                        // Both the success toast and the failure toast depend on this boolean from
                        // the response data.
                        if (isSuccess.getData().getValue()) {
                            Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        dismissLoading();
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        @Override
        public void onAudioInfoClicked(AudioBookInfo2 item) {
            sourceType = 10;
            playAudioUrl(item.getLinkUrl());
        }
    };

    /**
     * This sentinel marks that no holder has reported a position yet, and onBookRemoved returns
     * while it holds.
     */
    private final int noSelection = -1;
    private int selectedIndex = noSelection;
    /**
     * Holds the last loaded detail. onBookRemoved reuses it when its audio id matches.
     */
    private AudioBookDetail audioSample;
    /**
     * cancelListener sets this flag. playSample and onPrepared check it, and the loadSample
     * callbacks and onBookRemoved clear it.
     */
    private boolean sampleCancelled = false;
    /**
     * This pair is the sample currently marked active and selected. stopPlayback clears the flags
     * on both.
     */
    private AudioBookInfo2 currentAudio;
    private SelectableShopItem currentItem;
    /**
     * Cancelling the dialog stops playback and cancels every pending request on the shared
     * manager, not only the sample request.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            sampleCancelled = true;
            stopPlayback();

            if (spiceManager.getPendingRequestCount() > 0) {
                spiceManager.cancelAllRequests();
            }
        }
    };

    /**
     * Shows a cancellable dialog and sets the book id from the link id, which must therefore be
     * numeric. The cache key is "AudioSample" plus the id, so id 42 gives "AudioSample42" and
     * repeated loads of the same audio share one cache entry.
     */
    private void loadSample() {
        loadingDialog.showWithCancelListener(false, "Loading", cancelListener);
        currentAudio.setBookId(Integer.parseInt(currentAudio.getLinkId()));

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = audioApi.getAudioDetailRequest(StorageHelper.folderName, String.valueOf(currentAudio.getLinkIdAsInt()));
        spiceManager.execute(request, "AudioSample" + currentAudio.getLinkIdAsInt(), app.config.AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<AudioBookDetailList>() {
            @Override
            public void onRequestSuccess(AudioBookDetailList response) {
                audioSample = response.getData();

                // If the user cancelled during the load, the detail is still stored but not
                // played, and the flag is cleared for the next tap.
                if (sampleCancelled) {
                    sampleCancelled = false;
                } else {
                    playSample();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (sampleCancelled)
                    sampleCancelled = false;
            }
        });
    }

    /**
     * loadingDialog must already exist; setupRecyclerView creates it.
     */
    protected void dismissLoading() {
        loadingDialog.dismissDialog();
    }

    /**
     * Clears the active and selected flags, then stops and resets the player only if it is
     * playing, resuming background audio when it had been playing. The adapter must exist because
     * the grid is always redrawn so holders show the new state.
     */
    public void stopPlayback() {
        if (currentAudio != null && currentItem != null) {
            currentAudio.setActiveSample(false);
            currentItem.setSelected(false);
        }

        if (getMediaPlayer().isPlaying()) {
            getMediaPlayer().stop();
            getMediaPlayer().reset();

            if (resumeAfterSample) {
                MusicService.playIfPaused();
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * This lets MusicService end the sample, which goes through the same stopPlayback path as a
     * user stop.
     */
    private MusicService.PlayerCallback musicServiceListener = new MusicService.PlayerCallback() {
        @Override
        public void onStopSample() {
            stopPlayback();
        }
    };

    /**
     * Among these callbacks, onSwipeStart is the only one with a body; every other method does
     * nothing.
     */
    private ShopEventListener musicListener = new ShopEventListener() {
        @Override
        public void onAttach() {

        }

        @Override
        public void onDetach() {

        }

        @Override
        public void onRefreshStart() {

        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onErrorShown() {

        }

        @Override
        public void onShowMenu() {

        }

        @Override
        public void onScrollTop() {

        }

        @Override
        public void onHideMenu() {

        }

        @Override
        public void onTabSelected(int position) {

        }

        @Override
        public void onSearchOpen() {

        }

        @Override
        public void onCloseSearch() {

        }

        @Override
        public void onPageChanged() {

        }

        @Override
        public void onPreviousPage() {

        }

        @Override
        public void onNextPage() {

        }

        @Override
        public void onCoverClick(View view, String key, String value, int offset) {

        }

        @Override
        public void onTitleClick(View view, String key, String value, int offset) {

        }

        @Override
        public void onPriceClick(View view, String key, String value, int offset) {

        }

        @Override
        public void onBannerClick(View view, String key, String value, int offset) {

        }

        @Override
        public void onActionClick(View view, String key, String value, int offset) {

        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onLoaded() {

        }

        @Override
        public void onScrolled(int dx, int dy) {

        }

        @Override
        public void onTagClick(String value) {

        }

        @Override
        public void onMoreClick() {

        }

        @Override
        public void onSwipeStart() {
            // Shows the shared DiscountCartDialog instance, using an empty tag.
            DiscountCartDialog.getInstance().show(getFragmentManager(), "");
        }

        @Override
        public void onImageClick(View view, String key, String value, int offset) {

        }

        @Override
        public void onCommentClick(View view, String key, String value, int offset) {

        }

        @Override
        public void onShareClick(String key, String value, int offset) {

        }

        @Override
        public void onLikeClick(View view, String key, String value, int offset) {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onFollowToggle(String key, boolean value) {

        }

        @Override
        public void onSwipeEnd() {

        }

        @Override
        public void onWidgetClick(WidgetInfo widgetInfo, int offset) {

        }

        @Override
        public void onBookClick(BookInfo bookInfo, int offset) {

        }
    };

    /**
     * This is the Observer callback from the base class, and the fragment does nothing with the
     * updates it receives.
     */
    @Override
    public void update(Observable observable, Object o) {

    }
}
