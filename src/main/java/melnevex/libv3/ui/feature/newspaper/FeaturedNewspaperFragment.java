/*
 * Loads one widget's sub-widget list from the shop service and hands it to a HorizontalMainView,
 * which is this fragment's whole view. loadFreeBooks and loadFeatureBooks each request a widget id
 * only until a list has been shown. reload clears that widget's cached entry and sets
 * refreshRequested, so the next success reaches the view as a refresh result. Pull-to-refresh on
 * the view and a REFRESH analytics event both lead to reload. The SpiceManager runs between
 * onStart and onStop and also serves the view's item handler.
 */
package melnevex.libv3.ui.feature.newspaper;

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

import app.config.AppFeatureFlags;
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
 * Newspaper tab fragment showing one widget list in a HorizontalMainView, fetched through a
 * RoboSpice cache key of its own for each of the free and the featured widget requests.
 */
public class FeaturedNewspaperFragment extends FeatureBookBaseFragment {
    private static final String KEY_FEATURE_NEWSPAPER = "key_v3_melnevex_featurenewspaper";
    private boolean loaded; // true once the widget list has been shown
    private int selectedPosition = -1;
    private HorizontalMainView listView;

    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Built at field initialisation, so it shares this fragment's SpiceManager with the list view.
     */
    private ContentActionHandler itemSelectListener = new ContentActionHandler(this, spiceManager, ContentType.NEWSPAPER.getIntValue());
    private RefreshCallback refreshListener = new RefreshCallback() {
        @Override
        public void onRefresh() {
            reload();
        }
    };

    /**
     * Marks that the next result answers a reload, so it should finish the view's refresh rather
     * than set a first list.
     */
    private boolean refreshRequested;
    private TabCallbacks callback;

    public FeaturedNewspaperFragment() {}

    public FeaturedNewspaperFragment(TabCallbacks callback) {
        this.callback = callback;
    }

    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
    }

    /**
     * Any exception while reading the result, such as a null result object, is caught and treated
     * like a missing list: an error toast and a return of false.
     */
    private boolean isResultValid(WidgetRequestResult widgetListResult) {
        try {
            if (widgetListResult.getResult() == null || widgetListResult.getResult().getSubListSubwidgets() == null) {
                showFetchError();
                return false;
            }
            return true;
        } catch (Exception ignored) {
            showFetchError();
            return false;

        }
    }

    @Override
    public void loadFreeBooks() {
        // Once loaded is true, these calls do nothing.
        if (!loaded) {
            requestWidget("0.free_backissue_newspaper");
        }
    }

    @Override
    public void loadFeatureBooks() {
        if (!loaded) {
            requestWidget("0.feature_newspaper");
        }
    }

    @Override
    public void reload(){
        refreshRequested = true;
        // Removes the entry under the same prefix-plus-id key that requestWidget uses, so a later
        // request for that id is not answered from the cache.
        spiceManager.removeDataFromCache(WidgetRequestResult.class, KEY_FEATURE_NEWSPAPER + "." + widgetId);
        super.reload();
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void requestWidget(String widgetId) {
        super.requestWidget(widgetId);
        SpringAndroidSpiceRequest<WidgetRequestResult> request = ObServiceContext.getInstance().requestGetWidgetByID(widgetId);
        // Each widget id is cached under its own key, so a cached free result cannot answer a
        // featured request.
        spiceManager.execute(request, KEY_FEATURE_NEWSPAPER + "." + widgetId, AppFeatureFlags.CachePolicy.DEFAULT_DURATION, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                if (!isResultValid(result)) return;
                // A refresh result goes to the view's refresh method and leaves loaded as it is; a
                // first load uses setInfo and sets loaded.
                if (refreshRequested) {
                    refreshRequested = false;
                    listView.setInfoDoRefreshSuccess(result.getResult().getSubListSubwidgets());
                } else {
                    listView.setInfo(result.getResult().getSubListSubwidgets());
                    loaded = true;
                }
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                // Both a failed first load and a failed refresh clear the refresh flag and end the
                // view's refresh indicator.
                showFetchError();
                refreshRequested = false;
                listView.setRefreshFinishOff();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Current_Screen", "Newspaper Featured");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is created once and returned again when the fragment's view is recreated,
        // keeping the list it already shows.
        if (listView == null) {
            listView = new HorizontalMainView(getActivity(), spiceManager, ContentType.NEWSPAPER.getIntValue(), refreshListener);
            listView.setItemSelectListener(itemSelectListener);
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
        // Stops the manager and drops in-memory image bitmaps when the fragment stops.
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public void update(Observable observable, Object data) {
        // Called as an Observer; only an AnalyticEvent of type REFRESH shows the pull indicator
        // and reloads.
        if (data instanceof AnalyticEvent) {
            if (((AnalyticEvent) data).getType() == AnalyticEvent.REFRESH) {
                listView.setPullRefreshing(true);
                reload();
            }
        }
    }
}
