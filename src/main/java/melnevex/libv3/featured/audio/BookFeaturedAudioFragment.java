/*
 * Shows the featured audio shop screen: a HorizontalAudioMainView of audio sections loaded from
 * the shop feature request and then priced. requestFeatured fills featuredItems, and fetchPrices
 * then maps each widget's product id to its items, fetches prices and pushes the priced list back
 * into the view. Item actions arrive through itemListener: five of them share the item through
 * ShareHelper, one opens a purchase flow, and onBookRemoved toggles a sample clip on the shared
 * MediaPlayer, pausing and later resuming MusicService around it. The spice manager runs from
 * onStart to onStop, and loadingDialog must exist (it is made in onCreate) before any load or
 * sample call.
 */
package melnevex.libv3.featured.audio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import app.config.AppFeatureFlags;
import common.concurrent.task.BackgroundTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import app.support.TaggedLog;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.TrackedFragment;
import melnevex.lib.app.AppConfig;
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
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.analytics.ItemClickTracker;
import melnevex.libv3.service.audio.AudioPriceLoader;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.price.paysbuy.PaysbuyPriceFetcher;
import melnevex.libv3.servicev4.shop.feature.model.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.shop.item.AudioShopItem;
import melnevex.libv3.shop.item.ShopItem;
import melnevex.libv3.purchase.flow.PurchaseFlow2;
import melnevex.libv3.purchase.options.content.CachedContentInfo;
import melnevex.libv3.ui.audio.ItemView.HorizontalAudioMainView;
import melnevex.libv3.ui.audio.ItemView.ItemSelectListener;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.utilities.AppUtilities;
import melnevex.libv3.utilities.AudioUtils;
import melnevex.libv3.utilities.BookActionHelper;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.ShareHelper;

/**
 * Also receives Observable updates through update(), which lets outside code trigger a refresh or
 * stop the sample.
 */
public class BookFeaturedAudioFragment extends TrackedFragment {
        /**
         * Numeric code of the last user action, set by most itemListener callbacks before they run
         * and passed to each BookActionHelper built afterwards; -1 until the first such action.
         */
        private int actionSource = -1;
        /**
         * One request manager shared by every request here and handed to the view, the deep link
         * handler and the helpers; it is started in onStart and told to stop in onStop, so
         * requests only run between those two calls.
         */
        private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
        private String logTag = "FeatureAudioFragment :";
        /**
         * Resolved once, when the fragment is built, from the user client held by the session at
         * that moment.
         */
        private AudioWidgetApi audioApi = UserSessionManager.getInstance().getUserClient().getAudioPlayerApi();

        @Override
        protected void onLayoutReplaced() {

        }

        @Override
        protected String getScreenName() {
            return null;
        }

        /**
         * Detail of the last loaded sample; onBookRemoved reuses it without a new request when its
         * audio id matches the tapped item's link id.
         */
        private AudioBookDetail sample;
        private boolean isLibraryAction;
        private boolean includeFree = false;
        private AutoDismissDialog loadingDialog;
        private Runnable pendingAction = null;
        /**
         * Product id to every widget item that carries it, so one price result can update several
         * items; filled by the price loaders and cleared on each successful feature load.
         */
        private Map<String, List<AudioBookInfo2>> itemsByCode = new HashMap<>();
        /**
         * Product id to the AudioShopItem wrappers built for the Paysbuy price fetch, kept in step
         * with itemsByCode.
         */
        private Map<String, List<ShopItem>> priceItemsByCode = new HashMap<>();
        /**
         * Sections from the last successful feature load that hold at least one widget; the view
         * is given this same list on load and again after prices arrive.
         */
        private List<AudioBookInfo2> featuredItems = new ArrayList<>();
        /**
         * Runs when the user cancels the loading dialog during a sample load: it stops and resets
         * the shared player and cancels every pending request on the shared manager, feature and
         * price requests included.
         */
        private DialogInterface.OnCancelListener dismissListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stopPlayback();
                getMediaPlayer().reset();
                if (spiceManager.getPendingRequestCount() > 0) {
                    spiceManager.cancelAllRequests();
                }
            }
        };
        private AudioBookInfo2 pendingItem;
        /**
         * Whether MusicService was playing when the sample started, so onCompletion resumes it
         * only in that case.
         */
        private boolean musicWasPlaying = false;
        /**
         * Item whose sample was last started; its active-sample flag marks whether a sample for it
         * is playing.
         */
        private AudioBookInfo2 selectedItem;

        /**
         * Maps view callbacks to actions. Several callbacks do something other than their name
         * suggests, so read each body before changing the view that calls them.
         */
        private ItemSelectListener itemListener = new ItemSelectListener() {

            @Override
            public void onBookBuyClicked(AudioBookInfo2 item) {
                actionSource = 8;
                // The link id is passed as both identifier arguments, each turned into a String by
                // concatenation; this callback shares by email.
                ShareHelper shareHelper = new ShareHelper(getActivity(), "" + item.getLinkIdAsInt(), "" + item.getLinkIdAsInt(), ContentType.AUDIO.getIntValue());
                shareHelper.shareByEmail();
            }

            @Override
            public void onBookDetailClicked(AudioBookInfo2 audioBookInfo2, String sectionId) {
                // Shares to Facebook; the section id is not used.
                actionSource = 7;
                ShareHelper shareHelper = new ShareHelper(getActivity(), "" + audioBookInfo2.getLinkIdAsInt(), "" + audioBookInfo2.getLinkIdAsInt(), ContentType.AUDIO.getIntValue());

                shareHelper.shareByFacebook();
            }

            @Override
            public void onBookShareClicked(AudioBookInfo2 item) {
                actionSource = 9;
                ShareHelper shareHelper = new ShareHelper(getActivity(), "" + item.getLinkIdAsInt(), "" + item.getLinkIdAsInt(), ContentType.AUDIO.getIntValue());
                shareHelper.shareByLine();
            }

            @Override
            public void onBookDownloadClicked(AudioBookInfo2 item) {
                // Stops any sample first so it does not keep playing behind the purchase dialog.
                actionSource = 5;

                stopPlayback();
                showPurchaseDialog(item);
            }

            @Override
            public void onBookAddedToPlaylist(AudioBookInfo2 item) {

            }

            @Override
            public void onBookPlayClicked(AudioBookInfo2 item) {
                // Shares to Twitter rather than playing the item.
                actionSource = 10;
                ShareHelper shareHelper = new ShareHelper(getActivity(), "" + item.getLinkIdAsInt(), "" + item.getLinkIdAsInt(), ContentType.AUDIO.getIntValue());
                shareHelper.shareByTwitter();
            }

            @Override
            public void onBookRemoved(AudioBookInfo2 item) {
                // Toggles a sample. If a sample is active it is tracked as paused and stopped
                // first. Then a null item ends here, otherwise the item becomes the selected,
                // active sample and plays from the cached detail or loads a new one. Example:
                // sample A playing, tap B: A stops, B loads; tap B again: B stops and nothing
                // restarts.
                if (selectedItem != null && selectedItem.isActiveSample()) {
                    new ItemClickTracker(ItemClickTracker.ClickEventType.SHOP)
                            .withTitle(selectedItem.getTitle())
                            .trackPauseSample(getActivity());

                    stopPlayback();
                    // tapping the sample that is already playing only stops it
                    if (item == null || selectedItem.getLinkIdAsInt() == item.getLinkIdAsInt()) {
                        return;
                    }
                }

                long s = new Date().getTime();

                if (item == null) {
                    return;
                }

                new ItemClickTracker(ItemClickTracker.ClickEventType.SHOP)
                        .withTitle(item.getTitle())
                        .trackPlaySample(getActivity());



                selectedItem = item;
                selectedItem.setActiveSample(true);

                // A cached detail for the same audio skips the detail request; this path shows the
                // loading dialog without a cancel listener, unlike loadSample.
                if (sample != null && sample.getAudioId() == selectedItem.getLinkIdAsInt()) {
                    loadingDialog.show(false, "Loading");

                    playSample();
                } else {

                    loadSample();
                }

            }

            @Override
            public void onAudioItemClicked(AudioBookInfo2 item, String sectionId) {
                stopPlayback();
                // Hands playback of the full item to the deep link handler created in onCreate,
                // after stopping any sample.
                playlistHelper.playAudioItem(item, sectionId);
            }

            @Override
            public void onAudioLongClicked(AudioBookInfo2 item) {
                actionSource = 14;
                stopPlayback();
                // Opens the audio book screen for the item through AudioUtils.
                AudioUtils.openAudioBook(getActivity(), item.getLinkId(), spiceManager);
            }

            @Override
            public void onAudioFavoriteToggled(final AudioBookInfo2 item) {
                // Shows a progress dialog, then sends the free-audio request only when the session
                // is registered; the dialog is closed in both request callbacks.
                final AutoDismissDialog dialog = new AutoDismissDialog(getActivity());
                dialog.show(false, getString(ResourceIds.StringIds.adding_to_library));
                if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest defaultRequest = UserSessionManager.getInstance().getUserClient().getAudioApi().getFreeAudioRequest(
                            UserSessionManager.getInstance().getUserSession().getAccount().getToken(),
                            item.getLinkId(),
                            2);
                    spiceManager.execute(defaultRequest, new RequestListener<BooleanResponse>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            dialog.dismissDialog();

                            Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();

                        }

                        @Override
                        public void onRequestSuccess(BooleanResponse booleanResponse) {
                            dialog.dismissDialog();

                            // The server answers with a boolean; only true counts as added, and
                            // only then is the library dialog shown.
                            if (booleanResponse.getData().getValue()) {
                                Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
                                showLibraryAddedDialog(item);
                            } else {
                                Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();

                            }


                        }
                    });
                }
            }

            @Override
            public void onAudioInfoClicked(AudioBookInfo2 item) {
                actionSource = 15;
                ShareHelper shareHelper = new ShareHelper(getActivity(), "" + item.getLinkIdAsInt(), "" + item.getLinkIdAsInt(), ContentType.AUDIO.getIntValue());

                // Shares by SMS.
                shareHelper.shareBySms();
            }

            @Override
            public void onAudioMenuClicked(AudioBookInfo2 item, View v) {
                // The item menu acts like a sample tap, so it starts or stops the item's sample.
                onBookRemoved(item);
            }

            @Override
            public void onGridItemClicked(AudioBookInfo2 item, String parentId, AudioBookInfo2 parent, int position) {
                stopPlayback();
                // Plays the tapped grid item in the context of its parent section id; the position
                // and parent object are not used.
                playlistHelper.playAudioItem(item, parentId);
            }

            @Override
            public void onSectionMoreClicked(String sectionId, ActionMenu actionMenu) {
                actionSource = 2;
                // Builds its helper with the book content type, unlike the other helpers here,
                // then runs three actions on the same section id in order.
                BookActionHelper bookActionHelper = new BookActionHelper(getActivity(), ContentType.BOOK.getIntValue(), actionSource, spiceManager);
                bookActionHelper.loadUserWishList(sectionId, actionMenu);
                bookActionHelper.shareAudioByUrl(sectionId);
                bookActionHelper.loadAudioWidget(sectionId);
            }

            @Override
            public void onSectionShown(String sectionId, ActionMenu actionMenu) {
                actionSource = 3;
                // Showing a section loads its audio widget through openContent using action source
                // 3.
                openContent(sectionId);
            }

            @Override
            public void onMoreClicked(String moreUrl, String titleWidgetItem) {
                stopPlayback();
                // Opens the more page with its title through the deep link handler after stopping
                // any sample.
                playlistHelper.loadAudioWidgetTitled(moreUrl, titleWidgetItem);
            }

            @Override
            public void onSectionItemScrolled(String sectionId, ActionMenu actionMenu, int position) {
                actionSource = 4;
                BookActionHelper bookHelper = new BookActionHelper(getActivity(), ContentType.AUDIO.getIntValue(), actionSource, spiceManager);
                // Scrolling a section item adds the section URL to the wish list through the
                // helper.
                bookHelper.addToWishListFromUrl(sectionId);
            }
        };

        private TabCallbacks host;
        private boolean loaded;
        private String currencyCode;


        /**
         * Retry action the view calls; it runs the same forced reload as a pull refresh.
         */
        private RefreshCallback retryListener = new RefreshCallback() {
            @Override
            public void onRefresh() {
                refreshFeatured();
            }
        };
        private boolean isRefreshing;
        /**
         * MusicService calls onStopSample when it needs the sample stopped, which ends up in
         * stopPlayback.
         */
        private MusicService.PlayerCallback playbackCallback = new MusicService.PlayerCallback() {
            @Override
            public void onStopSample() {
                stopPlayback();
            }
        };

        /**
         * Leaves host null; only the other constructor sets it.
         */
        public BookFeaturedAudioFragment() {
        }

        public BookFeaturedAudioFragment(TabCallbacks host) {
            this.host = host;

        }


        /**
         * Optionally refreshes all settings listeners, then shows a two-button dialog whose
         * message is prefix, newline, quoted title and suffix. The positive button stops any
         * sample and opens the audio book; the other button does nothing more.
         */
        private void showLibraryAddedDialog(AudioBookInfo2 item) {
            // The refresh is decided by a boolean resource read from the application context.
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.refresh_library_on_add)) {
                SettingManager.getInstance().getListener().refreshAll();
            }

            Resources resources = getActivity().getResources();

            String msg = resources.getString(ResourceIds.StringIds.library_added_message_prefix) + "\n\"" + item.getTitle() + "\" " + resources.getString(ResourceIds.StringIds.library_added_message_suffix);
            DialogHelper.showTwoButtonDialog(getActivity(),
                    true, resources.getString(ResourceIds.StringIds.library_added_title), msg,
                    resources.getString(ResourceIds.StringIds.library_added_dismiss),
                    resources.getString(ResourceIds.StringIds.library_added_confirm),
                    false, true, new DialogHelper.OnConfirmListener() {
                        @Override
                        public void onConfirmClick() {
                        }
                    }, new DialogHelper.OnPositiveListener() {
                        @Override
                        public void onConfirm() {
                            stopPlayback();
                            AudioUtils.openAudioBook(getActivity(), item.getLinkId(), spiceManager);
                        }
                    });

        }

        /**
         * Creates the loading dialog once; onStop, onPause and the load paths call it without a
         * null check, so this must run first, as onCreate does.
         */
        private void ensureLoadingDialog() {
            if (loadingDialog == null) {
                loadingDialog = new AutoDismissDialog(getActivity());
            }
        }

        /**
         * Needs loadingDialog to exist because it dismisses it after the toast.
         */
        private void showFetchError() {
            Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
            loadingDialog.dismissDialog();
        }

        /**
         * Shows a cancellable loading dialog, derives the book id from the link URL, then fetches
         * the sample detail by link id and plays it. Failure is only logged, so the dialog stays
         * open until it is cancelled or dismissed by onPause or onStop.
         */
        private void loadSample() {


            loadingDialog.showWithCancelListener(false, "Loading", dismissListener);

            // the book id is the last path segment of the link URL
            int length = selectedItem.getLinkUrl().split("/").length;
            // Example: "shop/audio/123" splits into three parts, index 2 gives "123" and book id
            // 123. A trailing slash changes nothing because split drops trailing empty strings,
            // but a non-numeric last part makes parseInt throw NumberFormatException.
            String number = selectedItem.getLinkUrl().split("/")[length - 1];
            selectedItem.setBookId(Integer.parseInt(number));
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest sampleRequest = audioApi.getAudioDetailRequest(StorageHelper.folderName, selectedItem.getLinkIdAsInt() + "");

            // Cached per audio id under "audiosample" plus the id, so repeat taps within the
            // expiry can be served from cache.
            spiceManager.execute(sampleRequest, "audiosample" + selectedItem.getLinkIdAsInt(), AppFeatureFlags.CachePolicy.DEFAULT_EXPIRY, new RequestListener<AudioBookDetailList>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {

                    TaggedLog.debug("Audio.Sample", "REQUEST FAILED");
                }

                @Override
                public void onRequestSuccess(AudioBookDetailList audioBookDetailList) {
                    sample = audioBookDetailList.getData();

                    playSample();
                }
            });
        }

        /**
         * The player lives in the AppUtilities singleton, so its state carries over between
         * screens and calls.
         */
        private MediaPlayer getMediaPlayer() {
            return AppUtilities.getInstance().getPlayer();
        }

        /**
         * Runs at most once; after a successful load the loaded flag blocks it and only
         * refreshFeatured asks again.
         */
        public void loadFeatured() {
            if (!loaded) {
                requestFeatured(false);
            }
        }

        /**
         * Same as loadFeatured but asks the server to include free items; the choice is kept in
         * includeFree for later refreshes.
         */
        public void loadFeaturedIncludingFree() {
            if (!loaded) {
                requestFeatured(true);
            }
        }

        /**
         * Clears the active flag on the selected item, and stops and resets the player only if it
         * is playing; a player still preparing is left as it is, and MusicService is not resumed
         * here.
         */
        public void stopPlayback() {
            if (selectedItem != null) {
                selectedItem.setActiveSample(false);
            }
            if (getMediaPlayer().isPlaying()) {
                getMediaPlayer().stop();
                getMediaPlayer().reset();
            }
        }

        /**
         * For every widget in every section it records the currency, takes the first payment
         * method's product id, and files the item and a new AudioShopItem under that id. Widgets
         * with no payment method or an empty id are skipped. The Paysbuy fetcher then fills the
         * shop items, and its callback turns each into a PriceInfo and applies them.
         */
        private void fetchPrices(List<AudioBookInfo2> featuredItems) {

            final List<PriceInfo> priceInfos = new ArrayList<>();
            List<String> productIds = new ArrayList<>();

            final List<ShopItem> shopItems = new ArrayList<>();
            for (int i = 0; i < featuredItems.size(); i++) {

                List<AudioBookInfo2> sampleContents = featuredItems.get(i).getWidgets();
                for (int j = 0; j < featuredItems.get(i).getWidgets().size(); j++) {

                    // The last widget with a non-empty currency wins; with none, currencyCode
                    // keeps its earlier value, which is null before any load.
                    if (!TextUtils.isEmpty(featuredItems.get(i).getWidgets().get(j).getCurrency())) {
                        currencyCode = featuredItems.get(i).getWidgets().get(j).getCurrency();
                    }

                    String pID = "";
                    if (featuredItems.get(i).getWidgets().get(j).getPaymentMethods() != null && featuredItems.get(i).getWidgets().get(j).getPaymentMethods().size() > 0) {
                        pID = featuredItems.get(i).getWidgets().get(j).getPaymentMethods().get(0).getProductId();
                    }

                    if (pID != null && !pID.isEmpty()) {
                        productIds.add(pID);

                        // Two widgets sharing product id "P1" both end up in itemsByCode under
                        // "P1", so one price later updates both.
                        List<AudioBookInfo2> items = itemsByCode.get(pID);
                        List<ShopItem> priceItems = priceItemsByCode.get(pID);
                        if (items == null) {
                            items = new ArrayList<>();
                            itemsByCode.put(pID, items);
                        }
                        if (priceItems == null) {
                            priceItems = new ArrayList<>();
                            priceItemsByCode.put(pID, priceItems);
                        }

                        items.add(featuredItems.get(i).getWidgets().get(j));
                        AudioShopItem audioShopItem = new AudioShopItem(featuredItems.get(i).getWidgets().get(j));
                        shopItems.add(audioShopItem);
                        priceItems.add(audioShopItem);


                    }

                }


            }


            // init receives shopItems; the callback reads them back after the fetch, so prices are
            // expected to be set on these same objects by then.
            PaysbuyPriceFetcher.with(spiceManager).init(shopItems, new BackgroundTask.ResultCallback<Void>() {
                @Override
                public void onResult(Void fetched) {

                    priceInfos.clear();
                    for (int i = 0; i < shopItems.size(); i++) {


                        // One PriceInfo per shop item, keyed by its payment product id, with the
                        // currency index from currencyToIndex and the item's price and price text.
                        PriceInfo priceInfo = new PriceInfo(
                                shopItems.get(i).getPaymentProductId(), currencyToIndex(currencyCode), "id", "inappId", false,
                                shopItems.get(i).getPaymentMethodCode(), Double.valueOf(shopItems.get(i).getPrice()), shopItems.get(i).getPriceText(), shopItems.get(i).getPaymentProductId(), 0);

                        priceInfos.add(priceInfo);
                    }
                    Log.i(logTag, "onRequestPriceSuccess : ");

                    // The result list is applied against itemsByCode, whose keys are the same
                    // product ids gathered above.
                    applyPaysbuyPrices(priceInfos, priceItemsByCode, itemsByCode);

                }
            }).start();


        }

        /**
         * Maps a currency code to a fixed index: "THB" 0, "USD" 1, "EUR" 2, "VND" 3, "PHP" 4.
         * Matching is exact, so "usd", an unknown code or null gives -1.
         */
        private int currencyToIndex(String currencyCode) {
            if (currencyCode == null) {
                return -1;
            }
            switch (currencyCode) {
                case "THB":
                    return 0;
                case "USD":
                    return 1;
                case "EUR":
                    return 2;
                case "VND":
                    return 3;
                case "PHP":
                    return 4;
            }
            return -1;
        }

        /**
         * Looks up each price's code in itemsByCode and sets the parsed price on every item under
         * it; codes with no items are skipped. The whole featured list is then given to the view
         * again so the prices show.
         */
        private void applyPaysbuyPrices(List<PriceInfo> priceInfos, Map<String, List<ShopItem>> paysBuyItemsByCode, Map<String, List<AudioBookInfo2>> itemsByCode) {
            for (PriceInfo info : priceInfos) {
                List<AudioBookInfo2> items = itemsByCode.get(info.getCode());
                if (items != null) {
                    for (AudioBookInfo2 item : items) {
                        item.setPriceInfo(info.parseToolderPrice());
                        Log.i(logTag, "onRequestPriceSuccess : price " + info.getPriceText());

                    }
                }
            }

            featuredView.setInfo(featuredItems);
            featuredView.replaceItems(featuredItems);
        }

        /**
         * Another pricing path: it keys items by their PaysBuy product id and loads prices through
         * AudioPriceLoader. It adds to itemsByCode without clearing it, and a load error is only
         * logged.
         */
        private void fetchPriceInfos(List<AudioBookInfo2> featuredItems) {
            AudioPriceLoader audioPriceLoader = new AudioPriceLoader(getActivity(), spiceManager);
            final ArrayList<String> productIds = new ArrayList<>();
            final List<PriceInfo> priceInfos = new ArrayList<>();
            for (int i = 0; i < featuredItems.size(); i++) {

                List<AudioBookInfo2> sampleContents = featuredItems.get(i).getWidgets();
                for (AudioBookInfo2 sampleContent : sampleContents) {
                    String pID = sampleContent.getPaysBuyProductId();
                    if (pID != null && !pID.isEmpty()) {
                        productIds.add(pID);

                        List<AudioBookInfo2> items = itemsByCode.get(pID);
                        if (items == null) {
                            items = new ArrayList<>();
                            itemsByCode.put(pID, items);
                        }
                        items.add(sampleContent);
                        Log.i(logTag,
                                "Mapping : " + pID
                                        + " " + "\n with : " + sampleContent.getTitle()
                                        + " " + "\n and Free value is " + sampleContent.isFree()
                        );
                    }
                }
            }

            // On success the loaded prices go to applyPriceInfos, which updates the matching items
            // and redraws the view.
            audioPriceLoader.loadPrices(productIds, new AudioPriceLoader.PriceCallback() {
                @Override
                public void onPricesLoaded(ArrayList<PriceInfo> priceInfoList) {
                    priceInfos.clear();
                    priceInfos.addAll(priceInfoList);
                    Log.i(logTag, "onRequestPriceSuccess : ");

                    applyPriceInfos(priceInfoList, itemsByCode);
                }

                @Override
                public void onError() {
                    Log.i(logTag, "onRequestPriceFail");

                }
            });
        }

        private DeepLinkHandler playlistHelper;

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
        }

        /**
         * Plays the cached sample's file URL on the shared player. Once prepared it hands the
         * player to MusicService, remembers whether music was playing, pauses it, starts the clip
         * and closes the loading dialog; on completion it takes the player back from MusicService
         * and resumes music if it had been playing.
         */
        private void playSample() {
            try {
                // The shared sample player must be idle before setDataSource. stopPlayback resets
                // it only while it is playing, so it is reset here first.
                getMediaPlayer().reset();
                // Needs sample to be set; both callers set or check it first.
                getMediaPlayer().setDataSource(sample.getSampleFileUrl());
                getMediaPlayer().prepareAsync();
                TaggedLog.debug("Audio.Sample", "Preparing");
                getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        if (MusicService.getInstance() != null) {
                            // Registering the player lets MusicService stop the sample through
                            // playbackCallback.
                            MusicService.getInstance().setPlayer(mediaPlayer, playbackCallback);
                            if (MusicService.getInstance().isPlaying()) {
                                musicWasPlaying = true;
                            } else {
                                musicWasPlaying = false;
                            }
                        }
                        MusicService.pauseIfPlaying();
                        mediaPlayer.start();
                        loadingDialog.dismissDialog();
                    }
                });
                getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (MusicService.getInstance() != null) {
                            MusicService.getInstance().setPlayer(null, playbackCallback);
                        }
                        if (musicWasPlaying) {
                            MusicService.playIfPaused();
                        }
                    }
                });

            } catch (IOException e) {
                // An IOException from setDataSource is only printed, so the loading dialog stays
                // open.
                e.printStackTrace();
            }
        }

        /**
         * Checks for a result with a non-null list. Any exception while reading it, such as a null
         * result object, counts as invalid too. On failure it shows the fetch error, which also
         * closes the loading dialog.
         */
        private boolean isResultValid(ObAudioWidgetCoreRequestResult audioWidgetResult) {
            try {
                if (audioWidgetResult.getResult() == null || audioWidgetResult.getResult().getList() == null) {
                    showFetchError();
                    return false;
                }
            } catch (Exception e) {
                showFetchError();
                return false;
            }

            return true;
        }

        /**
         * Same update as applyPaysbuyPrices: every item under each price code gets the parsed
         * price, and the full list is set on the view again.
         */
        private void applyPriceInfos(List<PriceInfo> priceInfos, Map<String, List<AudioBookInfo2>> itemsByCode) {
            for (PriceInfo info : priceInfos) {
                List<AudioBookInfo2> items = itemsByCode.get(info.getCode());
                if (items != null) {
                    for (AudioBookInfo2 item : items) {
                        item.setPriceInfo(info.parseToolderPrice());
                        Log.i(logTag, "onRequestPriceSuccess : price " + info.getPriceText());

                    }
                }
            }

            featuredView.setInfo(featuredItems);
            featuredView.replaceItems(featuredItems);
        }

        /**
         * Loads the audio widget at the URL through a helper built with the current actionSource.
         */
        private void openContent(String url) {
            BookActionHelper bookActionHelper = new BookActionHelper(getActivity(), ContentType.AUDIO.getIntValue(), actionSource, spiceManager);
            bookActionHelper.loadAudioWidget(url);
        }

        /**
         * Like openContent, but sets a page code on the helper before loading.
         */
        private void openContentWithCode(String url, String pageCode) {
            BookActionHelper bookActionHelper = new BookActionHelper(getActivity(), ContentType.AUDIO.getIntValue(), actionSource, spiceManager);
            bookActionHelper.setPageCode(pageCode);
            bookActionHelper.loadAudioWidget(url);
        }

        /**
         * Marks the load as a refresh, removes the cached entry stored under FEATURED_CACHE_KEY,
         * and requests again with the last includeFree choice.
         */
        private void refreshFeatured() {
            isRefreshing = true;
            spiceManager.removeDataFromCache(ObAudioWidgetCoreRequestResult.class, AppFeatureFlags.FEATURED_CACHE_KEY);

            requestFeatured(includeFree);

        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            TaggedLog.debug("MyFragment", "attatch");

        }

        /**
         * Builds the deep link handler with the shared manager, which starts later in onStart, and
         * creates the loading dialog that the other methods rely on.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);


            playlistHelper = new DeepLinkHandler(getActivity(), spiceManager);


            // Records the current screen name for crash reports.
            Crashlytics.setString("Current_Screen", "Book Featured");
            ensureLoadingDialog();

        }

        @Override
        public void onStart() {
            super.onStart();
            TaggedLog.debug("Audio.Sample", "onStart");
            // Requests run only after this call; the view and helpers share this manager.
            spiceManager.start(getActivity());

        }

        private HorizontalAudioMainView featuredView;

        /**
         * Returns the view built the first time if one exists, so its contents and listener
         * survive view recreation.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            if (featuredView != null) {
                return featuredView;
            }

            // The view gets the retry callback and shared manager; itemListener receives every
            // item action.
            featuredView = new HorizontalAudioMainView(getActivity(), ContentType.BOOK.getIntValue(), retryListener, spiceManager);

            featuredView.setItemSelectListener(itemListener);

            return featuredView;

        }

        /**
         * Closes the loading dialog, stops the request manager and clears the image loader's
         * memory cache before the base call.
         */
        @Override
        public void onStop() {
            loadingDialog.dismissDialog();
            spiceManager.shouldStop();
            ImageLoader.getInstance().clearMemoryCache();
            super.onStop();
        }

        /**
         * Stops any sample and shows the purchase options for the item in the child fragment
         * manager; completion does nothing here.
         */
        private void showPurchaseDialog(AudioBookInfo2 item) {
            stopPlayback();
            new PurchaseFlow2(new CachedContentInfo(item), getActivity(), spiceManager) {
                @Override
                public void onPurchaseComplete() {

                }
            }.showOptions(getChildFragmentManager());
        }

        @Override
        public void onPause() {
            TaggedLog.debug("Audio.Sample", "onPause");
            // Closes the loading dialog before pausing.
            loadingDialog.dismissDialog();

            super.onPause();
        }

        /**
         * Requests the audio feature list, free items included when asked, and stores that choice
         * for refreshes. The cache key is "key_shop_feature" plus the request's string form, and a
         * cached answer within the expiry may serve it.
         */
        private void requestFeatured(boolean free) {
            includeFree = free;
            BaseRestRequest defaultRequest = AlacarteClientService.INSTANCE.getShopApi().requestFeature(ContentType.AUDIO.getIntValue(), free);

            spiceManager.execute(defaultRequest, "key_shop_feature" + defaultRequest, AppFeatureFlags.CachePolicy.DEFAULT_EXPIRY, new RequestListener<ObAudioWidgetCoreRequestResult>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // Failure clears the refresh flag, stops the view's refresh indicator and
                    // shows the fetch error.
                    isRefreshing = false;
                    // stopRefreshing also lets the next pull start a refresh again.
                    featuredView.stopRefreshing();
                    showFetchError();
                }

                @Override
                public void onRequestSuccess(ObAudioWidgetCoreRequestResult obAudioWidgetCoreRequestResult) {
                    if (!isResultValid(obAudioWidgetCoreRequestResult)) {
                        return;
                    }
                    // Clearing the maps here stops stale product ids from a previous load from
                    // getting prices.
                    loaded = true;
                    featuredItems.clear();
                    itemsByCode.clear();
                    priceItemsByCode.clear();

                    for (int i = 0; i < obAudioWidgetCoreRequestResult.getResult().getList().size(); i++) {
                        // Sections with no widgets are dropped. Example: sections with 3, 0 and 2
                        // widgets leave two entries, the first and third.
                        if (obAudioWidgetCoreRequestResult.getResult().getList().get(i).getWidgets().size() > 0
                                ) {
                            // New sections are appended to featuredItems, which is cleared above,
                            // so a refresh replaces the existing list.
                            featuredItems.add(obAudioWidgetCoreRequestResult.getResult().getList().get(i));
                        }

                    }

                    // A refresh uses the view's refresh-success update; a first load closes the
                    // loading dialog and sets the list. Both then fetch prices.
                    if (isRefreshing) {
                        isRefreshing = false;
                        featuredView.setInfoDoRefreshSuccess(featuredItems);
                        fetchPrices(featuredItems);
                    } else {
                        loadingDialog.dismissDialog();
                        featuredView.setInfo(featuredItems);
                        fetchPrices(featuredItems);
                    }


                }
            });
        }

        @Override
        public void onDetach() {
            super.onDetach();
            TaggedLog.debug("MyFragment", "detatch");

        }

        /**
         * Handles Observable updates carrying an AnalyticEvent: REFRESH shows the pull indicator
         * and forces a reload, and STOP_PLAYBACK stops the sample; other data is ignored.
         */
        @Override
        public void update(Observable observable, Object data) {
            if (data instanceof AnalyticEvent) {
                AnalyticEvent event = (AnalyticEvent) data;
                if (event.getType() == AnalyticEvent.REFRESH) {
                    featuredView.setPullRefreshing(true);
                    refreshFeatured();
                } else if (event.getType() == AnalyticEvent.STOP_PLAYBACK) {
                    stopPlayback();
                }

            }
        }
    }
