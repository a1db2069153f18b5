/*
 * Shows a grid of audio books from an audio widget request, lets the user reorder it, loads prices
 * for the items and plays short samples. loadAudio fills items and audioWidgetResult, starts a
 * price request and then rebuilds the grid through setAudioSortMode(0). Scrolling to the end pages
 * in more items through loadMoreWidgets. Prices arrive asynchronously and are written onto every
 * item that shares a navigation hint, using itemsByCode. Samples play through selectedItem,
 * sampleInfo and the player from AppUtilities, which pauses MusicService playback and resumes it
 * afterwards if it had been playing. Grid item actions set contentAction and then hand off to
 * BookActionHelper, DeepLinkHandler, AudioUtils or the purchase flow.
 */
package melnevex.libv3.audiocategories;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.AppFeatureFlags;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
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
import melnevex.libv3.ui.audio.ItemView.FeatureBookAudioItemView;
import melnevex.libv3.ui.audio.ItemView.ItemSelectListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.dialog.DiscountCartDialog;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.baseclass.BaseSortListFragment;
import melnevex.libv3.utilities.AudioUtils;
import melnevex.libv3.utilities.BookActionHelper;
import melnevex.libv3.utilities.DeepLinkHandler;
import app.support.TaggedLog;

public class AudioCategoriesFragment extends BaseSortListFragment<AudioBookInfo2> {
    /**
     * Fetches the player from the AppUtilities singleton on every call instead of keeping it in a
     * field, so sample playback always goes through whatever player that singleton returns.
     */
    private android.media.MediaPlayer getMediaPlayer(){
        return melnevex.libv3.utilities.AppUtilities.getInstance().getPlayer();
    }

    /**
     * Resolved once, when the fragment is constructed, from the user client held by
     * UserSessionManager; fetchSampleAndPlay uses it to build the audio detail request.
     */
    private AudioWidgetApi audioService = UserSessionManager.getInstance().getUserClient().getAudioPlayerApi();
    /**
     * Detail of the last sample fetched. onBookRemoved reuses it without a new request when its
     * audio id matches the tapped item's link id.
     */
    private AudioBookDetail sampleInfo;
    /**
     * The item whose sample is playing or being prepared. Its active-sample flag is what
     * onPrepared checks before it starts playback.
     */
    private AudioBookInfo2 selectedItem;
    private boolean autoPlay = false;
    /**
     * Maps each navigation hint to every loaded item that carries it, so one price result can be
     * applied to duplicate books. It is a field, so entries accumulate across price requests.
     */
    private Map<String,List<AudioBookInfo2>> itemsByCode = new HashMap<>();
    private Handler handler = new Handler();
    private String logTag = "AudioCategoriesMainSortItem ";
    /**
     * Set only by a valid loadAudio result. The grid's click listener reads its title, so it has
     * to be assigned before setupGrid runs.
     */
    private ObAudioWidgetCoreRequestResult audioWidgetResult;

    public AudioCategoriesFragment() {
        this(ContentType.AUDIO.getIntValue(), null);
    }

    public AudioCategoriesFragment(int moduleId, TabCallbacks tabCallbacks) {
        super(moduleId, tabCallbacks);
    }

    /**
     * Collects the navigation hints of the given items, registers each item under its hint in
     * itemsByCode, and asks AudioPriceLoader for prices. The result is handed to applyPrices.
     * Items whose hint is null or empty are neither requested nor mapped, so they never get a
     * price.
     */
    private void requestPrices(final java.util.List<AudioBookInfo2> items) {
        ArrayList<String> audioUrls = new ArrayList<>();
        final java.util.List<PriceInfo> finalItems = new java.util.ArrayList<PriceInfo>();
        final AudioPriceLoader loader = new AudioPriceLoader(getActivity(),spiceManager);

        for(AudioBookInfo2 item:items){
            String url = item.getNavigationHint();
            if(url==null || url.isEmpty()){
                continue;
            }
            //to fix all book price if have some book duplicate
            audioUrls.add(url);
            List<AudioBookInfo2> itemBook = itemsByCode.get(url);
            if (itemBook==null){
                itemBook = new ArrayList<>();
                itemsByCode.put(url,itemBook);
            }
            itemBook.add(item);
            Log.i(logTag,"Mapping : "+url+" \n with : "+item.getTitle()+" \n and Free value is "+item.isFree());

        }
        // A failure is only logged. Items keep whatever price info they already had, and
        // priceButton is not re-enabled on this path.
        loader.loadPrices(audioUrls,new AudioPriceLoader.PriceCallback() {
            @Override
            public void onPricesLoaded(ArrayList<PriceInfo> prices) {

                finalItems.clear();
                finalItems.addAll(prices);
                Log.i(logTag,"onRequestPriceSuccess : ");
                applyPrices(finalItems,itemsByCode);
            }

            @Override
            public void onError() {
                Log.i(logTag,"onRequestPriceFail");
            }

        });
    }

    /**
     * Handed to MusicService together with the player, so the service can stop this fragment's
     * sample through stopSample.
     */
    private MusicService.PlayerCallback playbackListener = new MusicService.PlayerCallback() {
        @Override
        public void onStopSample() {
            stopSample();
        }
    };

    /**
     * Records whether MusicService was playing when the sample started. Both the completion
     * listener and stopSample read it to decide whether to resume that playback.
     */
    private boolean resumePlayback = false;
    /**
     * Resets the player, loads sampleInfo's sample URL and prepares it asynchronously. Playback
     * itself begins in onPrepared. sampleInfo must be set beforehand, either by fetchSampleAndPlay
     * or from an earlier fetch.
     */
    private void playSample() {
        try {
            getMediaPlayer ().reset();
            getMediaPlayer ().setDataSource(sampleInfo.getSampleFileUrl());
            getMediaPlayer ().prepareAsync();
            TaggedLog.debug("Audio.Sample","Preparing");
            getMediaPlayer ().setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(android.media.MediaPlayer mediaPlayer) {
                    // Preparing takes time, and the user may stop or switch samples meanwhile.
                    // stopSample only clears the active flag when nothing is playing yet, so this
                    // check is what keeps a cancelled sample from starting.
                    if(selectedItem==null || !selectedItem.isActiveSample()){
                        mediaPlayer.reset();
                        return;
                    }
                    // Registers the player with the service and captures whether the service was
                    // playing before pauseIfPlaying silences it. Without this capture there would
                    // be nothing to resume later.
                    if(MusicService.getInstance()!=null) {
                        MusicService.getInstance().setPlayer(mediaPlayer, playbackListener);

                        if(MusicService.getInstance().isPlaying()){
                            resumePlayback = true;
                        }else{
                            resumePlayback = false;
                        }
                    }
                    MusicService.pauseIfPlaying();
                    mediaPlayer.start();
                    // Closes the loading dialog that onBookRemoved or fetchSampleAndPlay opened.
                    progressDialog.dismissDialog();
                }
            });
            getMediaPlayer ().setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(android.media.MediaPlayer mediaPlayer) {
                    // When the sample ends naturally, the service is unregistered from the player
                    // and earlier playback resumes only if it had been playing when the sample
                    // started.
                    if(MusicService.getInstance()!=null) {
                        MusicService.getInstance().setPlayer(null, playbackListener);
                    }

                    if(resumePlayback) {
                        MusicService.playIfPaused();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter and attaches it to the grid on every call; each sort mode calls it.
     * getCount and getView read the items field directly, so reassigning items and notifying the
     * adapter is enough to show a new order.
     */
    private void setupGrid() {
        android.widget.GridView grid = rootView.findViewById(melnevex.libv3.R.id.gridView);
        adapter = new android.widget.ArrayAdapter<AudioBookInfo2>(getActivity(), 0) {
            @Override
            public int getCount() {
                return items == null ? 0 : items.size();
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                FeatureBookAudioItemView demoView;
                // Reuses the recycled view when the grid provides one. Every cell is a
                // FeatureBookAudioItemView wired to itemListener, so only that type is ever passed
                // back here.
                if (view == null) {
                    demoView = new FeatureBookAudioItemView(getContext(), itemListener, spiceManager, getActivity());
                } else {
                    demoView = (FeatureBookAudioItemView) view;
                }

                demoView.setInfo(items.get(position));
                return demoView;
            }
        };
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on audioWidgetResult already being set. loadAudio assigns it before
                // reloadItems builds this grid.
                openItemDetail(items.get(position), audioWidgetResult.getResult().getTitle(), items, position);
            }
        });

        FragmentTabs.getInstance().addScrollListener(grid, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Returns while the grid shows nothing, so an empty list does not count as being
                // scrolled to the end.
                if (firstVisibleItem + visibleItemCount == 0) {
                    return;
                }

                // Loads the next page once the last visible cell is the last item. For example,
                // first 10, visible 10 and total 20 give loadMoreWidgets(20, 20). isLoading stops
                // repeated requests until updateList or a failure clears it.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (!isLoading) {
                        isLoading = true;
                        loadMoreWidgets(totalItemCount,20);
                    }
                }
            }
        });
    }

    /**
     * Returns false when the result has no inner result or no list. Any exception thrown while
     * reading them counts as invalid too, including a NullPointerException when the argument
     * itself is null.
     */
    private boolean hasValidResult(ObAudioWidgetCoreRequestResult items) {
        List<AudioBookInfo2> widgetItems;
        try {
            if(items.getResult()==null){
                return false;
            }
            widgetItems = items.getResult().getList();
        } catch (Exception ignore) {
            return false;
        }
        if (widgetItems == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Requests one page starting at offset and appends it to items. It then refreshes the list and
     * requests prices for all items, not just the new page. An empty page returns with isLoading
     * still true, so the scroll listener asks for no further pages.
     */
    private void loadMoreWidgets(int offset,int limit) {
        isLoading = true;
        spiceManager.execute(ObServiceContext.getInstance().requestAudioWidget("app/YOUR_APP_ID/widget/internaltest",offset,limit), new RequestListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                isLoading = false;
            }

            @Override
            public void onRequestSuccess(ObAudioWidgetCoreRequestResult result) {
                if(result.getResult().getList().size()==0){
                    return;
                }

                items.addAll(result.getResult().getList());
                updateList(items);
                requestPrices(items);
            }
        });
    }


    /**
     * Writes each price onto every item registered under its code in itemsBook. The UI refresh is
     * then posted to handler, which runs it on the looper the handler was bound to when the
     * fragment was constructed.
     */
    private void applyPrices(final java.util.List<PriceInfo> items,final Map<String,List<AudioBookInfo2>> itemsBook) {
        for (final PriceInfo item : items) {
            for (AudioBookInfo2 book:itemsBook.get(item.getCode())) {
                book.setPriceInfo(item.parseToolderPrice());
                Log.i(logTag,"onRequestPriceSuccess : price "+item.getPriceText());
            }
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                priceButton.setEnabled(true);
            }
        });
    }


    /**
     * Callbacks from each grid cell. Several of them set contentAction before calling openContent
     * or building a BookActionHelper, because openContent reads that field rather than taking it
     * as an argument.
     */
    private ItemSelectListener itemListener = new ItemSelectListener() {
        @Override
        public void onSectionShown(String navigationHint, ActionMenu moreView) {
            contentAction = 3;
            openContent(navigationHint);
        }

        @Override
        public void onSectionMoreClicked(String url, ActionMenu moreView) {
            contentAction = 2;
            // Unlike the other actions, this helper is built with the BOOK content type. It then
            // loads the wish list, shares by URL and loads the widget for the same URL.
            BookActionHelper contentHelper = new BookActionHelper(getActivity(), ContentType.BOOK.getIntValue(), contentAction, spiceManager);
            contentHelper.loadUserWishList(url, moreView);
            contentHelper.shareAudioByUrl(url);
            contentHelper.loadAudioWidget(url);
        }

        @Override
        public void onSectionItemScrolled(String url, ActionMenu detailView, int selectedPosition) {
            contentAction = 4;
            BookActionHelper contentHelper = new BookActionHelper(getActivity(), ContentType.AUDIO.getIntValue(), contentAction, spiceManager);
            contentHelper.addToWishListFromUrl(url);
        }

        @Override
        public void onMoreClicked(String navHint, String title) {
            stopSample();
            DeepLinkHandler linkHandler = new DeepLinkHandler(getActivity(), spiceManager);
            linkHandler.loadAudioWidgetTitled(navHint, title);
        }

        @Override
        public void onGridItemClicked(AudioBookInfo2 child, String title, AudioBookInfo2 fullAudio, int audioPosition) {
            stopSample();
            DeepLinkHandler linkHandler = new DeepLinkHandler(getActivity(), spiceManager);
            linkHandler.playAudioItem(child, title);
        }

        @Override
        public void onBookDownloadClicked(AudioBookInfo2 child) {
            contentAction = 5;
            // Checks library access for this item and the signed-in user id. With access, any
            // sample is stopped and the audio action starts; without it, the purchase options are
            // shown.
            if (melnevex.libv3.utilities.LibraryUtils.getInstance2().checkAccessWithContext(getActivity(), ContentType.AUDIO.getIntValue(),child.getLinkId()  , UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())) {
                stopSample();
                AudioUtils.startAudioAction(getActivity(), child.getLinkId(), melnevexSpiceManager);
            } else {
                showPurchaseDialog(child);
            }
        }

        @Override
        public void onBookBuyClicked(AudioBookInfo2 child) {
            contentAction = 8;
            openContent(child.getLinkUrl());
        }

        @Override
        public void onBookShareClicked(AudioBookInfo2 child) {
            contentAction = 15;
            openContent(child.getLinkUrl());
        }

        @Override
        public void onBookPlayClicked(AudioBookInfo2 child) {
            contentAction = 9;
            openContent(child.getLinkUrl());
        }

        @Override
        public void onBookDetailClicked(AudioBookInfo2 child, String title) {
            contentAction = 7;
            openContent(child.getLinkUrl());
        }

        // Acts as the sample play/stop toggle. If a sample is active it is stopped, and tapping
        // the same item (matched by link id) ends here, leaving it stopped. Otherwise the tapped
        // item becomes the active sample.
        @Override
        public void onBookRemoved(AudioBookInfo2 child) {
            if(selectedItem!=null && selectedItem.isActiveSample()){
                stopSample();
                if(selectedItem.getLinkIdAsInt()==child.getLinkIdAsInt()) {
                    return;
                }
            }
            selectedItem = child;
            selectedItem.setActiveSample(true);

            // Skips the network request when the cached sampleInfo already belongs to this item,
            // and replays it directly behind a plain loading dialog.
            if(sampleInfo!=null && sampleInfo.getAudioId()==selectedItem.getLinkIdAsInt()){
                progressDialog.show(false,"Loading");
                playSample();
            }else {
                fetchSampleAndPlay();
            }

        }

        @Override
        public void onBookAddedToPlaylist(AudioBookInfo2 child) {

        }

        @Override
        public void onAudioMenuClicked(AudioBookInfo2 child,View v) {
            // The audio menu button shares the sample toggle behaviour of onBookRemoved.
            onBookRemoved(child);
        }

        @Override
        public void onAudioItemClicked(AudioBookInfo2 child,String title) {
            stopSample();
            DeepLinkHandler linkHandler = new DeepLinkHandler(getActivity(),spiceManager);
            linkHandler.playAudioItem(child,title);
        }

        @Override
        public void onAudioLongClicked(AudioBookInfo2 child) {
            contentAction = 14;
            stopSample();
            AudioUtils.startAudioAction(getActivity(), child.getLinkId(), melnevexSpiceManager);
        }

        @Override
        public void onAudioInfoClicked(AudioBookInfo2 child) {
            contentAction = 10;
            openContent(child.getLinkUrl());
        }

        // Adds the item to the user's library, showing a blocking dialog while the request runs.
        // Only registered users send the request; otherwise the dialog is dismissed at once. The
        // dialog is dismissed on both success and failure, and the toast reflects the boolean in
        // the response.
        @Override
        public void onAudioFavoriteToggled(AudioBookInfo2 child) {
            final AutoDismissDialog dialog = new AutoDismissDialog(getActivity());
            dialog.show(false,getString(melnevex.libv3.R.string.library_dialog_message));
            if(UserSessionManager.getInstance().getUserSession().isRegistered()) {
                SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAudioApi().getFreeAudioRequest(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), child.getLinkId(), 2);
                spiceManager.execute(request, new RequestListener<BooleanResponse>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        dialog.dismissDialog();
                        Toast.makeText(getActivity(),"Fail to add library",Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onRequestSuccess(BooleanResponse booleanResponse) {
                        dialog.dismissDialog();
                        if(booleanResponse.getData().getValue()){
                            Toast.makeText(getActivity(),"Added to your library",Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getActivity(),"Fail to add library",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                dialog.dismissDialog();
            }
        }
    };

    /**
     * Only the book and title are used. The list and position are accepted but not passed on.
     */
    private void openItemDetail(AudioBookInfo2 book, String title,List<AudioBookInfo2> books,int selectedPosition) {
        new DeepLinkHandler(getActivity(), spiceManager).playAudioItem(book, title);
    }

    /**
     * Always clears the active flag on selectedItem. The player is stopped and reset only if it is
     * actually playing; in that case earlier MusicService playback resumes when resumePlayback is
     * set, and the grid is refreshed so the cells redraw their sample state.
     */
    public void stopSample() {
        if(selectedItem!=null) {
            selectedItem.setActiveSample(false);
        }
        if (getMediaPlayer().isPlaying()) {
            getMediaPlayer().stop();
            getMediaPlayer().reset();

            if(resumePlayback){
                MusicService.playIfPaused();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses whatever contentAction the caller last set. Calling it without first setting that field
     * reuses the previous action value.
     */
    private void openContent(String navHint) {
        BookActionHelper contentHelper = new BookActionHelper(getActivity(), ContentType.AUDIO.getIntValue(), contentAction, spiceManager);
        contentHelper.loadAudioWidget(navHint);
    }


    /**
     * Clearing isLoading here is what lets the scroll listener ask for the next page.
     */
    private void updateList(List<AudioBookInfo2> items) {
        this.items = items;
        adapter.notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * Rebuilds the grid in the current order through sort mode 0 and restyles the sort buttons.
     */
    private void reloadItems() {
        resetSortAndReload();
    }

    private int contentAction = -1;

    /**
     * Stops any sample before the purchase options appear. Completion of the purchase is reported
     * to dialogListener.onDetach.
     */
    private void showPurchaseDialog(AudioBookInfo2 book) {
        stopSample();
        PurchaseFlow2 flow2 = new PurchaseFlow2(new CachedContentInfo(book), getActivity(), spiceManager) {
            @Override
            public void onPurchaseComplete() {
                dialogListener.onDetach();
            }

        };
        flow2.showOptions(getChildFragmentManager());
    }

    private void resetSortAndReload() {
        // Reset to original sort mode
        setAudioSortMode(0);

        applySortButtonStyle();
    }

    /**
     * Only onSwipeStart does anything: it shows the discount cart dialog. Every other callback is
     * empty.
     */
    private ShopEventListener dialogListener = new ShopEventListener() {
        @Override
        public void onPageChanged() {

        }

        @Override
        public void onCommentClick(View view, String navigationHint, String title, int commentCount) {

        }

        @Override
        public void onLikeClick(View view, String navigationHint, String title, int likeCount) {

        }

        @Override
        public void onShareClick(String navigationHint, String title, int position) {

        }

        @Override
        public void onWidgetClick(WidgetInfo navigationHint, int position) {

        }

        @Override
        public void onBookClick(BookInfo bookInfo, int position) {

        }

        @Override
        public void onCoverClick(View view, String navigationHint, String title, int position) {

        }

        @Override
        public void onTitleClick(View view, String navigationHint, String title, int position) {

        }

        @Override
        public void onPriceClick(View view, String navigationHint, String title, int position) {

        }

        @Override
        public void onActionClick(View view, String navigationHint, String title, int position) {

        }

        @Override
        public void onMoreClick() {

        }

        @Override
        public void onSearchOpen() {

        }

        @Override
        public void onCloseSearch() {

        }

        @Override
        public void onNextPage() {

        }

        @Override
        public void onPreviousPage() {

        }

        @Override
        public void onTagClick(String tag) {

        }

        @Override
        public void onTabSelected(int index) {

        }

        @Override
        public void onHideMenu() {

        }

        @Override
        public void onShowMenu() {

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
        public void onRetry() {

        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onAttach() {

        }

        @Override
        public void onDetach() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onFollowToggle(String navigationHint, boolean doFollow) {

        }

        @Override
        public void onSwipeStart() {
            DiscountCartDialog.getInstance().show(getFragmentManager(), "");
        }

        @Override
        public void onSwipeEnd() {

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
        public void onImageClick(View view, String navigationHint, String title, int position) {

        }

        @Override
        public void onBannerClick(View view, String navigationHint, String title, int position) {

        }
    };

    /**
     * Shows a cancellable loading dialog, stores the last path segment of the link URL as the book
     * id, and requests the audio detail under a cache key. For example, link "a/b/123" splits into
     * 3 parts, so index-1 is 2 and the id is "123". A segment that is not numeric makes
     * Integer.parseInt throw.
     */
    private void fetchSampleAndPlay() {
        progressDialog.showWithCancelListener(false,"Loading",cancelListener);
        int index = selectedItem.getLinkUrl().split("/").length;
        String id = selectedItem.getLinkUrl().split("/")[index-1];
        selectedItem.setBookId(Integer.parseInt(id));
        SpringAndroidSpiceRequest request = audioService.getAudioDetailRequest(StorageHelper.folderName,selectedItem.getLinkIdAsInt()+"");
        // The cache key is derived from the link id; link id 42 gives "audiosample42".
        // AppFeatureFlags.CachePolicy.DEFAULT decides how long a cached detail is reused.
        spiceManager.execute(request, "audiosample"+selectedItem.getLinkIdAsInt(), AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<AudioBookDetailList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failure is only logged. sampleInfo keeps its previous value and nothing is
                // played.
                TaggedLog.debug("Audio.Sample","REQUEST FAILED");
            }

            @Override
            public void onRequestSuccess(AudioBookDetailList audioBookDetailResult) {
                // Stores the detail before playing, so a later tap on the same item can take the
                // cached branch in onBookRemoved.
                sampleInfo = audioBookDetailResult.getData();
                playSample();
            }
        });
    }

    /**
     * Cancelling the loading dialog stops the sample and cancels pending requests on both spice
     * managers. This drops an in-flight sample detail request before it can call playSample.
     */
    private android.content.DialogInterface.OnCancelListener cancelListener = new android.content.DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            stopSample();
            if(spiceManager.getPendingRequestCount()>0){
                spiceManager.cancelAllRequests();
            }

            if(melnevexSpiceManager.getPendingRequestCount()>0){
                melnevexSpiceManager.cancelAllRequests();
            }
        }
    };

    @Override
    protected void setAudioSortMode(int audioSortMode) {

        sortMode = audioSortMode;
        switch (audioSortMode) {
            case 0:
                setupGrid();
                break;
            case 2:
                // Sorting a new copy leaves the list held by audioWidgetResult in server order.
                List<AudioBookInfo2> oldestArrayList = new ArrayList<>(items);
                Collections.sort(oldestArrayList, new Comparator<AudioBookInfo2>() {
                    @Override
                    public int compare(AudioBookInfo2 o1, AudioBookInfo2 o2) {
                        // Ascending sale date, so the oldest item comes first; a null sale date on
                        // either item makes this comparison fail.
                        return o1.getSaleDate().compareTo(o2.getSaleDate());
                    }
                });
                items = oldestArrayList;
                setupGrid();
                break;
            case 3:
                List<AudioBookInfo2> lowPriceArrayList = new ArrayList<>(items);
                Collections.sort(lowPriceArrayList, new Comparator<AudioBookInfo2>() {
                    @Override
                    public int compare(final AudioBookInfo2 object1, final AudioBookInfo2 object2) {
                        // In ascending price order, an item without a price sorts first. If both
                        // items lack a price, they compare as equal.
                        if(object1.getPriceInfo()==null){
                            return object2.getPriceInfo()==null ? 0 : -1;
                        }
                        if(object2.getPriceInfo()==null){
                            return 1;
                        }
                        double price1 = object1.getPriceInfo().getPrice();
                        double price2 = object2.getPriceInfo().getPrice();

                        if (price1 > price2) {
                            return 1;
                        }else if (price1 < price2){
                            return -1;
                        }else {
                            return 0;
                        }
                    }
                });
                items = lowPriceArrayList;
                setupGrid();
                break;
            case 6:
                List<AudioBookInfo2> lateArrayList = new ArrayList<>(items);
                Collections.sort(lateArrayList, new Comparator<AudioBookInfo2>() {
                    @Override
                    public int compare(AudioBookInfo2 o1, AudioBookInfo2 o2) {
                        return o2.getSaleDate().compareTo(o1.getSaleDate());
                    }
                });
                items = lateArrayList;
                setupGrid();
                break;
            case 7:
                List<AudioBookInfo2> highPriceArrayList = new ArrayList<>(items);
                Collections.sort(highPriceArrayList, new Comparator<AudioBookInfo2>() {
                    // Items without a price sort last. Two unpriced items compare equal.
                    @Override
                    public int compare(final AudioBookInfo2 object1, final AudioBookInfo2 object2) {
                        if(object1.getPriceInfo()==null){
                            return object2.getPriceInfo()==null ? 0 : 1;
                        }
                        if(object2.getPriceInfo()==null){
                            return -1;
                        }

                        // The operands are swapped to give descending order. For example, o1 at 50
                        // and o2 at 100 give price1 100 and price2 50, so the result is 1 and 100
                        // comes before 50.
                        double price1 = object2.getPriceInfo().getPrice();
                        double price2 = object1.getPriceInfo().getPrice();

                        if (price1 > price2) {
                            return 1;
                        }else if (price1 < price2){
                            return -1;
                        }else {
                            return 0;
                        }
                    }
                });
                items = highPriceArrayList;
                setupGrid();
                break;
            case 8:
                List<AudioBookInfo2> reverseArrayList = new ArrayList<>(items);
                Collections.sort(reverseArrayList, new Comparator<AudioBookInfo2>() {
                    @Override
                    public int compare(AudioBookInfo2 o1, AudioBookInfo2 o2) {
                        // Reverse of case 4, using String.compareTo, which orders by UTF-16 code
                        // unit and so is case-sensitive.
                        return o2.getTitle().compareTo(o1.getTitle());
                    }
                });
                items = reverseArrayList;
                setupGrid();
                break;
            case 4:
                List<AudioBookInfo2> alphabeticArrayList = new ArrayList<>(items);
                Collections.sort(alphabeticArrayList, new Comparator<AudioBookInfo2>() {
                    @Override
                    public int compare(AudioBookInfo2 o1, AudioBookInfo2 o2) {
                        return o1.getTitle().compareTo(o2.getTitle());
                    }
                });
                items = alphabeticArrayList;
                setupGrid();
                break;
        }
        isLoading = false;
    }

    @Override
    protected void loadAudio() {
        spiceManager.execute(ObServiceContext.getInstance().requestAudioWidget("app/YOUR_APP_ID/widget/internaltest"), new RequestListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                cancelPendingWork();
                if (refreshing) {
                    refreshing = false;
                    startRefreshing();
                }
                hideProgress();
                Toast.makeText(getActivity(),"Fail to load",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(ObAudioWidgetCoreRequestResult widget) {
                cancelPendingWork();
                if (refreshing) {
                    refreshing = false;
                    startRefreshing();
                }

                if (!hasValidResult(widget)) {
                    return;
                }
                // audioWidgetResult is assigned before reloadItems builds the grid, whose click
                // listener reads its title. Prices are requested first, so their asynchronous
                // result lands on the same item objects that the grid shows.
                audioWidgetResult = widget;
                items = audioWidgetResult.getResult().getList();
                requestPrices(items);
                reloadItems();
                hideProgress();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class creates the layout. This override makes the rank, price and title sort
        // buttons and the banner visible, then returns the base class's rootView.
        super.onCreateView(inflater, container, savedInstanceState);

        rankButton.setVisibility(View.VISIBLE);
        priceButton.setVisibility(View.VISIBLE);
        titleButton.setVisibility(View.VISIBLE);
        bannerLayout.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    /**
     * Returns null, so this screen supplies no name to the base class.
     */
    @Override
    protected String getScreenName() {
        return null;
    }

}
