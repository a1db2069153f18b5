/*
 * Shows the Disney featured shelf. It fetches one featured-widget result through RoboSpice and
 * hands its sub-widget list to a HorizontalMainView that it builds once. loadIfNeeded triggers the
 * first fetch, while pull-to-refresh and a REFRESH analytic event both go through refreshData,
 * which drops the cached copy and fetches again. The isRefreshing flag, shared by refreshData and
 * the request listener, decides whether a result replaces the list as a refresh or fills it for
 * the first time. The SpiceManager is started in onStart and stopped in onStop, so fetches run
 * between them.
 */
package melnevex.libv3.ui.feature.disney;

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
import melnevex.lib.analytic.TrackedFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.verticalhorizontallistview.HorizontalMainView;

/**
 * A fragment that displays Disney featured items.
 */

public class DisneyFeaturedFragment extends TrackedFragment {

    /**
     * Cache key under which the featured result is stored by requestFeaturedData and evicted by
     * refreshData.
     */
    private static final String KEY_FEATURE_DISNEY = "key_v3_melnevex_featuredisney";

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onLayoutReplaced() {

    }

    private HorizontalMainView listView;
    /**
     * Set only after a successful non-refresh load; loadIfNeeded checks it to avoid fetching
     * again.
     */
    private boolean featureLoaded;

    private TabCallbacks host;
    private int selectedPosition = -1;

    private boolean isRefreshing = false;
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Declared after spiceManager, so that field is already built when this initializer passes it
     * along.
     */
    private ContentActionHandler itemSelectLoader = new ContentActionHandler(this, spiceManager, ContentType.DISNEYBOOK.getIntValue());

    public DisneyFeaturedFragment(TabCallbacks host) {
        this.host = host;
    }

    /**
     * Android uses this no-arg constructor when it recreates the fragment, which leaves host null.
     */
    public DisneyFeaturedFragment() {
    }


    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
    }

    /**
     * Any failure, including the exception thrown by a null result, shows the same toast and
     * yields false, so the listener drops that response.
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
            refreshData();
        }
    };

    private void refreshData() {
        isRefreshing = true;
        // Evicting the cached entry first makes the following execute go to the network instead of
        // returning a result still within CACHE_DURATION.
        spiceManager.removeDataFromCache(WidgetRequestResult.class, KEY_FEATURE_DISNEY);
        requestFeaturedData();
    }

    public void loadIfNeeded() {
        if (!featureLoaded) {
            requestFeaturedData();
        }
    }

    /**
     * Requesting Disney featured items
     */
    protected void requestFeaturedData() {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestFeatureDisney();

        // A failure only ends a refresh, so a failed first load leaves featureLoaded false and a
        // later loadIfNeeded will try again.
        spiceManager.execute(request,
                KEY_FEATURE_DISNEY,
                app.config.AppFeatureFlags.CachePolicy.CACHE_DURATION, new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestFailure(SpiceException e) {
                        // Both callbacks use listView, so responses rely on onCreateView having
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

                        // A refresh replaces the list through setInfoDoRefreshSuccess and leaves
                        // featureLoaded as it was.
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
        Crashlytics.setString("Current_Screen", "Disney Featured");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and returned again when the fragment's view is recreated, so data
        // already set on it is kept.
        if (listView == null) {

            listView = new HorizontalMainView(getActivity(), spiceManager, ContentType.DISNEYBOOK.getIntValue(), refreshListener);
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
                // Turns on the pull-refresh indicator before refreshing, as if the user had pulled
                // the list.
                listView.setPullRefreshing(true);
                refreshData();
            }
        }
    }

}
