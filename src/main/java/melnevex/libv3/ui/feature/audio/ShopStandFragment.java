/*
 * Shows one shop tab whose contents depend on an integer content type, with every fetch going
 * through a spice request manager that runs between onStart and onStop. For audio, one request
 * fills audioItems and shows them in an AudioWidgetFragment. The items are then grouped by product
 * code so their prices can be fetched and written back. For other types, a default widget is
 * fetched first, and its sub-widget matching the content type gives the id of a second widget.
 * That second widget's result is shown in a grid or list child fragment, chosen by an integer
 * resource. Child fragments are created once and updated on later loads, and their refresh
 * callback clears cached widget results and loads again.
 */
package melnevex.libv3.ui.feature.audio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.config.AppFeatureFlags;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.libv3.R;
import melnevex.libv3.service.audio.AudioPriceLoader;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.servicev4.shop.feature.model.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.ui.base.tabs.TabCallbacks;

public class ShopStandFragment extends Fragment {

    private TabCallbacks host;
    private static final String CONTENT_TYPE_KEY = "CONTENT_TYPE";

    /**
     * Writes contentType into the arguments bundle as well as the field; host is kept only in the
     * field, not in the bundle.
     */
    public ShopStandFragment(int contentType, TabCallbacks host) {
        this.contentType = contentType;
        this.host = host;
        Bundle args = new Bundle();
        args.putInt(CONTENT_TYPE_KEY, contentType);
        setArguments(args);
    }

    /**
     * A public no-argument constructor lets the framework recreate the fragment. onCreate then
     * reads contentType back from the arguments; host stays null.
     */
    public ShopStandFragment() {
    }

    /**
     * Started in onStart and asked to stop in onStop; every request of this fragment, including
     * those of the price loader, is executed through it.
     */
    private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    private int contentType;
    /**
     * refreshing marks a load begun by reload and is reset when its result arrives; isFirstLoad
     * stops onStart from loading again once a load has begun, and reload clears it.
     */
    private boolean refreshing, isFirstLoad;
    private static final String DEFAULT_WIDGET_ID = "0.bandapp";
    private WidgetGridFragment gridFragment;
    private WidgetListFragment listFragment;
    private AudioWidgetFragment audioFragment;
    /**
     * Filled by loadAudioWidget and passed as the same list object to AudioWidgetFragment and
     * updateBooks; prices are set on these same items.
     */
    private List<AudioBookInfo2> audioItems = new ArrayList<>();
    /**
     * Id of the widget found through the default widget; reload removes the cached result stored
     * under it.
     */
    private String widgetId = "";
    /**
     * Inflated on the first onCreateView only; later calls return this same view.
     */
    private View rootView;
    /**
     * Handed to each child fragment so that a refresh there runs reload here.
     */
    private RefreshCallback refreshListener = new RefreshCallback() {
        @Override
        public void onRefresh() {
            reload();
        }
    };
    /**
     * Maps a product code to every item carrying it, so one returned price can be set on several
     * items; loadPrices adds to it.
     */
    private Map<String, List<AudioBookInfo2>> itemsByCode = new HashMap<>();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the value saved by the two-argument constructor; without arguments, contentType
        // keeps whatever the field already holds.
        if (getArguments() != null) {
            contentType = getArguments().getInt(CONTENT_TYPE_KEY);
        }
        // Records the screen name as a custom key so crash reports show which screen was open.
        Crashlytics.setString("Current_Screen", "Shop New Stand");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DISNEYBOOK and NOVEL reuse the book layout; a content type matching none of the branches
        // leaves rootView null.
        if (rootView == null) {
            if (contentType == ContentType.BOOK.getIntValue()) {
                rootView = inflater.inflate(R.layout.fragment_enterbook_4x3, container, false);
            } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
                rootView = inflater.inflate(R.layout.fragment_entermagazine_4x3, container, false);
            } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
                rootView = inflater.inflate(R.layout.fragment_enternews_4x3, container, false);
            } else if (contentType == ContentType.AUDIO.getIntValue()) {
                rootView = inflater.inflate(R.layout.fragment_enteraudio_1x1, container, false);
            } else if (contentType == ContentType.DISNEYBOOK.getIntValue()) {
                rootView = inflater.inflate(R.layout.fragment_enterbook_4x3, container, false);
            } else if (contentType == ContentType.NOVEL.getIntValue()) {
                rootView = inflater.inflate(R.layout.fragment_enterbook_4x3, container, false);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager has to be started before loadContent executes any request.
        spiceManager.start(getActivity());
        // Set before loading, so a later onStart, for example after the app returns from the
        // background, does not fetch again.
        if (!isFirstLoad) {
            isFirstLoad = true;
            loadContent();
        }
    }

    @Override
    public void onStop() {
        // Stops request processing and frees images held in the shared image loader's memory cache
        // while the fragment is stopped.
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    /**
     * Creates the list child on the first result and places it into the container for this content
     * type; later results replace its widgets, redraw its rows and pass true to setRefreshing.
     * Only book, magazine, newspaper and audio have a container branch.
     */
    private void showListFragment(WidgetRequestResult resultItem) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (listFragment == null) {
            listFragment = new WidgetListFragment(contentType, resultItem, refreshListener);
            if (contentType == ContentType.BOOK.getIntValue()) {
                ft.replace(R.id.shop_book_container, listFragment);
            } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
                ft.replace(R.id.shop_magazine_container, listFragment);
            } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
                ft.replace(R.id.shop_newspaper_container, listFragment);
            } else if (contentType == ContentType.AUDIO.getIntValue()) {
                ft.replace(R.id.shop_audio_container, listFragment);
            }
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        } else {
            listFragment.setWidgets(resultItem.getResult().getSubListSubwidgets());
            listFragment.refreshRows();
            listFragment.setRefreshing(true);
        }
    }

    /**
     * Same pattern as showListFragment with a grid child, whose grid is invalidated on later
     * results instead of having its rows refreshed.
     */
    private void showGridFragment(WidgetRequestResult resultItem) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (gridFragment == null) {
            gridFragment = new WidgetGridFragment(contentType, resultItem, refreshListener);
            if (contentType == ContentType.BOOK.getIntValue()) {
                ft.replace(R.id.shop_book_container, gridFragment);
            } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
                ft.replace(R.id.shop_magazine_container, gridFragment);
            } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
                ft.replace(R.id.shop_newspaper_container, gridFragment);
            } else if (contentType == ContentType.AUDIO.getIntValue()) {
                ft.replace(R.id.shop_audio_container, gridFragment);
            }
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        } else {
            gridFragment.setWidgets(resultItem.getResult().getSubListSubwidgets());
            gridFragment.invalidateGrid();
            gridFragment.setRefreshing(true);
        }
    }

    /**
     * resultItem is not read here; the child shows audioItems, which the caller has just refilled.
     */
    private void showAudioFragment(ObAudioWidgetCoreRequestResult resultItem) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (audioFragment == null) {
            audioFragment = new AudioWidgetFragment(contentType, audioItems, refreshListener);
            ft.replace(R.id.shop_audio_container, audioFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        } else {
            audioFragment.updateBooks(audioItems);
            audioFragment.setRefreshing(true);
        }
    }

    /**
     * Routes the result to the per-type method, each of which reads its own layout-type integer
     * resource; other content types show nothing.
     */
    private void showResultByType(WidgetRequestResult resultItem) {
        if (contentType == ContentType.BOOK.getIntValue()) {
            showBookResult(resultItem);
        } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
            showMagazineResult(resultItem);
        } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
            showNewspaperResult(resultItem);
        } else if (contentType == ContentType.AUDIO.getIntValue()) {
            showAudioResult(resultItem);
        }
    }

    // The layout type resource selects grid (1) or list (2) presentation.
    private void showAudioResult(WidgetRequestResult resultItem) {
        int layoutType = getResources().getInteger(R.integer.shop_audio_layout_type);
        if (layoutType == 1) {
            showGridFragment(resultItem);
        } else if (layoutType == 2) {
            showListFragment(resultItem);
        }
    }

    /**
     * As in showAudioResult, 1 means grid and 2 list; any other value shows nothing.
     */
    private void showBookResult(WidgetRequestResult resultItem) {
        int layoutType = getResources().getInteger(R.integer.shop_book_layout_type);
        if (layoutType == 1) {
            showGridFragment(resultItem);
        } else if (layoutType == 2) {
            showListFragment(resultItem);
        }
    }

    private void showMagazineResult(WidgetRequestResult resultItem) {
        int layoutType = getResources().getInteger(R.integer.shop_magazine_layout_type);
        if (layoutType == 1) {
            showGridFragment(resultItem);
        } else if (layoutType == 2) {
            showListFragment(resultItem);
        }
    }

    private void showNewspaperResult(WidgetRequestResult resultItem) {
        int layoutType = getResources().getInteger(R.integer.shop_newspaper_layout_type);
        if (layoutType == 1) {
            showGridFragment(resultItem);
        } else if (layoutType == 2) {
            showListFragment(resultItem);
        }
    }

    /**
     * Used for an invalid widget result and for a default widget that has no sub-widget of this
     * content type.
     */
    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
    }

    /**
     * Second step of the non-audio path: fetches the widget found by loadDefaultWidget and shows
     * it once its result passes isResultValid.
     */
    private void loadWidgetContent(String widgetId) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(widgetId);
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult resultItem) {
                (rootView.findViewById(R.id.loading_progress)).setVisibility(View.GONE);
                // The progress view is already hidden at this point, so a rejected result leaves
                // only the error toast.
                if (!isResultValid(resultItem)) return;
                // Both branches show the result; the refresh branch clears refreshing, the
                // first-load branch marks isFirstLoad.
                if (refreshing) {
                    refreshing = false;
                    showResultByType(resultItem);
                } else {
                    showResultByType(resultItem);
                    isFirstLoad = true;
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    /**
     * Collects the product code of each item, skipping null or empty ones, groups the items by
     * code in itemsByCode, then asks AudioPriceLoader for the prices of all collected codes. For
     * example, items A and B with code x and item C with no code give codes [x, x] and x -> [A,
     * B]; C gets no price.
     */
    private void loadPrices(final List<AudioBookInfo2> items) {

        AudioPriceLoader loader = new AudioPriceLoader(getActivity(), spiceManager);

        final ArrayList<String> codes = new ArrayList<>();
        final List<PriceInfo> prices = new ArrayList<>();

        for (AudioBookInfo2 item : items) {
            String code = item.getPaysBuyProductId();
            if (code == null || code.isEmpty()) continue;
            codes.add(code);
            List<AudioBookInfo2> itemsByCode = this.itemsByCode.get(code);
            if (itemsByCode == null) {
                itemsByCode = new ArrayList<>();
                this.itemsByCode.put(code, itemsByCode);
            }
            itemsByCode.add(item);
        }

        // The callback runs when the request completes, so applyPrices works on the map as it
        // stands at that moment.
        loader.loadPrices(codes, new AudioPriceLoader.PriceCallback() {
            @Override
            public void onPricesLoaded(ArrayList<PriceInfo> priceInfos) {
                prices.clear();
                prices.addAll(priceInfos);
                applyPrices(priceInfos, itemsByCode);
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * A null resultItem makes getResult throw, and the catch turns that into the same error toast
     * and false result as a missing result or missing sub-widget list.
     */
    private boolean isResultValid(WidgetRequestResult resultItem) {
        try {
            if (resultItem.getResult() != null && resultItem.getResult().getSubListSubwidgets() != null) {
                return true;
            }
            showFetchError();
            return false;
        } catch (Exception e) {
            showFetchError();
            return false;
        }
    }

    /**
     * For each returned price, looks up the items sharing its code and sets the parsed price on
     * each, then passes audioItems to the audio child so it shows the new prices. audioFragment
     * exists by then, because loadAudioWidget calls showAudioFragment before loadPrices.
     */
    private void applyPrices(List<PriceInfo> priceInfos, Map<String, List<AudioBookInfo2>> itemsByCode) {
        for (PriceInfo price : priceInfos) {
            List<AudioBookInfo2> items = itemsByCode.get(price.getCode());
            for (AudioBookInfo2 item : items) {
                item.setPriceInfo(price.parseToolderPrice());
            }
        }
        audioFragment.updateBooks(audioItems);
    }

    /**
     * Called from the child fragments' refresh callback. Clears isFirstLoad and sets refreshing,
     * then removes the cached results of the default and the current widget so both are fetched
     * anew. Finally it loads again by content type.
     */
    private void reload() {
        isFirstLoad = false;
        refreshing = true;
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + DEFAULT_WIDGET_ID);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + widgetId);
        loadContent();
    }

    /**
     * Clears audioItems before the request is sent and refills it from the result; the result is
     * cached under the SPACE_ID_GET_LIST key with CachePolicy.DURATION.
     */
    private void loadAudioWidget() {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidget(AppFeatureFlags.SPACE_ID_GET_LIST, 0, 25);
        audioItems.clear();
        spiceManager.execute(request, AppFeatureFlags.SPACE_ID_GET_LIST, AppFeatureFlags.CachePolicy.DURATION, new RequestListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onRequestSuccess(ObAudioWidgetCoreRequestResult resultItem) {
                (rootView.findViewById(R.id.loading_progress)).setVisibility(View.GONE);
                // A null result or an empty list leaves audioItems empty and the current child
                // unchanged.
                if (resultItem == null) return;
                if (resultItem.getResult().getList().size() == 0) return;
                audioItems.addAll(resultItem.getResult().getList());
                // Prices are loaded only after showAudioFragment has run, because applyPrices
                // updates audioFragment.
                if (refreshing) {
                    refreshing = false;
                    showAudioFragment(resultItem);
                    loadPrices(audioItems);
                } else {
                    showAudioFragment(resultItem);
                    loadPrices(audioItems);
                    isFirstLoad = true;
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    // The default widget only points to the widget that holds the actual content.
    private void loadDefaultWidget() {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(DEFAULT_WIDGET_ID);
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult resultItem) {
                if (!isResultValid(resultItem)) return;
                // The sub-widget of this stand's content type names the widget whose content is
                // actually shown.
                String _widgetId = null;
                for (WidgetInfo widgetInfo : resultItem.getResult().getSubListSubwidgets()) {
                    // The last matching sub-widget wins: with item types [1, 3, 1] and contentType
                    // 1, the third one's id is kept.
                    if (widgetInfo.getItemType() == contentType) _widgetId = widgetInfo.getId();
                }
                if (_widgetId == null || _widgetId.isEmpty()) {
                    showFetchError();
                } else {
                    // Stored so that reload can remove this widget's cached result.
                    widgetId = _widgetId;
                    loadWidgetContent(widgetId);
                }

            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    /**
     * Entry point for both the first load and reload: audio uses a single list request, other
     * types use the two-step widget lookup.
     */
    private void loadContent() {
        if (contentType == ContentType.AUDIO.getIntValue()) {
            loadAudioWidget();
        } else {
            loadDefaultWidget();
        }
    }

}
