/*
 * Shows featured magazines on top of FeatureBookBaseFragment. The free back-issue and
 * featured-magazine load calls each fetch a widget by id through RoboSpice and put its sub-widget
 * list into a HorizontalMainView built once in onCreateView. Each result is cached under the
 * magazine key joined with the widget id, and reload evicts the entry for the inherited widgetId
 * before handing on to the base class. One featureLoaded flag covers both widget ids, and
 * isRefreshing tells the listener whether a success is a refresh or a first fill. The SpiceManager
 * runs between onStart and onStop.
 */
package melnevex.libv3.ui.feature.magazine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Observable;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.feature.book.FeatureBookBaseFragment;
import melnevex.libv3.verticalhorizontallistview.HorizontalMainView;

/**
 * A fragment that displays featured magazines.
 */

public class MagazineFeaturedFragment extends FeatureBookBaseFragment {

    @Override
    protected String getScreenName() {
        return null;
    }
    /**
     * Prefix of every cache key here; for example, "0.feature_magazine" is stored under
     * "key_v3_melnevex_featuremagazine.0.feature_magazine".
     */
    private static final String KEY_FEATURE_MAGAZINE = "key_v3_melnevex_featuremagazine";

    @Override
    protected void onRootLayoutCreated() {

    }

    private HorizontalMainView listView;
    /**
     * Shared by both load methods, so once either widget loads outside a refresh, neither load
     * call requests again.
     */
    private boolean featureLoaded;

    private TabCallbacks host;
    private int selectedPosition = -1;

    private boolean isRefreshing = false;
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Field order matters: spiceManager is initialized above, so it is already set when passed
     * here.
     */
    private ContentActionHandler itemSelectLoader = new ContentActionHandler(this, spiceManager, ContentType.MAGAZINE.getIntValue());

    public MagazineFeaturedFragment(TabCallbacks host) {
        this.host = host;
    }

    /**
     * Android uses this no-arg constructor when it recreates the fragment, which leaves host null.
     */
    public MagazineFeaturedFragment() {
    }


    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
    }

    /**
     * A null result, a null sub-list, or any exception while reading them shows one toast and
     * rejects the response.
     */
    private boolean isResultValid(final WidgetRequestResult result) {
        try {
            if (result.getResult() != null && result.getResult().getSubListSubwidgets() != null) {
                return true;
            } else {
                showFetchError();
                return false;
            }
        } catch (Exception e) {
            showFetchError();
            return false;
        }
    }

    private RefreshCallback refreshListener = new RefreshCallback() {

        @Override
        public void onRefresh() {
            // Pull-to-refresh goes through reload, the same path that a REFRESH event takes.
            reload();
        }

    };

    @Override
    public void loadFreeBooks() {
        if (!featureLoaded) {
            // Each widget request stores its result under its own cache key.
            requestWidget("0.free_backissue_magazine");
        }
    }

    @Override
    public void loadFeatureBooks() {
        if (!featureLoaded) {
            requestWidget("0.feature_magazine");
        }
    }

    @Override
    public void reload() {
        isRefreshing = true;
        // widgetId is the inherited field, not a parameter, so the evicted entry is the one keyed
        // for that id. Evicting it first means a later fetch for that id cannot be answered from
        // the cache.
        spiceManager.removeDataFromCache(WidgetRequestResult.class, KEY_FEATURE_MAGAZINE + "." + widgetId);
        super.reload();
    }

    @Override
    protected void requestWidget(String widgetId) {
        super.requestWidget(widgetId);
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(widgetId);

        // With this duration, a repeat request for the same id is answered from the cache until
        // the entry expires or reload evicts it.
        spiceManager.execute(request,
                KEY_FEATURE_MAGAZINE + "." + widgetId,
                app.config.AppFeatureFlags.CachePolicy.CACHE_DURATION, new RequestListener<WidgetRequestResult>() {
                    // Failures leave featureLoaded false so that a later load call can retry;
                    // a pending refresh is ended.
                    @Override
                    public void onRequestFailure(SpiceException e) {
                        // The listener uses listView, so responses rely on onCreateView having
                        // built it.
                        if (isRefreshing) {
                            isRefreshing = false;
                            listView.setRefreshFinishOff();
                        }
                    }

                    @Override
                    public void onRequestSuccess(final WidgetRequestResult result) {
                        if (!isResultValid(result))
                            return;

                        // A refresh replaces the list through setInfoDoRefreshSuccess; only a
                        // first fill sets featureLoaded.
                        if (isRefreshing) {
                            isRefreshing = false;
                            listView.setInfoDoRefreshSuccess(result.getResult().getSubListSubwidgets());
                        } else {
                            listView.setInfo(result.getResult().getSubListSubwidgets());
                            featureLoaded = true;
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Current_Screen", "Magazine Featured");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (listView == null) {

            // The view is built once and returned again whenever the fragment's view is recreated.
            listView = new HorizontalMainView(getActivity(), spiceManager, ContentType.MAGAZINE.getIntValue(), refreshListener);
            listView.setItemSelectListener(itemSelectLoader);
        }
        return listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        // Clears the singleton ImageLoader memory cache, which frees cached bitmaps for the whole
        // app each time this fragment stops.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticEvent) {
            if (((AnalyticEvent) data).getType() == AnalyticEvent.REFRESH) {
                // Turns on the refresh indicator, then reloads just as a pull would.
                listView.setPullRefreshing(true);
                reload();
            }
        }
    }

}
