/*
 * Fetches the featured novel widget from the shop service under one fixed cache key and shows its
 * sub-widgets in a HorizontalMainView, which is this fragment's whole view. loadFeatureNovel
 * requests only until a list has been shown. refreshData runs on the view's pull-to-refresh and on
 * a REFRESH analytics event; it drops the cached entry first and marks the request as a refresh.
 * The success handler uses that mark to choose between a first display and finishing a refresh.
 * The SpiceManager runs between onStart and onStop.
 */
package melnevex.libv3.ui.feature.novel;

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
import melnevex.lib.analytic.TrackedFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.verticalhorizontallistview.HorizontalMainView;

public class FeaturedNovelFragment extends TrackedFragment {
    private static final String KEY_FEATURE_NOVEL = "key_v3_melnevex_featurenovel";
    private boolean loaded; // true once the widget list has been shown
    private int selectedPosition = -1;
    private HorizontalMainView listView;

    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Shares this fragment's SpiceManager and is handed to the list view when the view is built.
     */
    private ContentActionHandler itemSelectListener = new ContentActionHandler(this, spiceManager, ContentType.NOVEL.getIntValue());
    private RefreshCallback refreshListener = new RefreshCallback() {
        @Override
        public void onRefresh() {
            refreshData();
        }
    };

    /**
     * Set by refreshData and cleared when the request either fails or succeeds as a refresh.
     */
    private boolean refreshRequested;
    private TabCallbacks callback;

    public FeaturedNovelFragment() {}

    public FeaturedNovelFragment(TabCallbacks callback) {
        this.callback = callback;
    }

    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
    }

    /**
     * A null result object throws inside the try and is caught, so it gives the same toast and
     * false as a null list.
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

    private void refreshData() {
        refreshRequested = true;
        // Without removing the cached entry, execute with the same key could return the stored
        // result within its cache duration instead of fresh data.
        spiceManager.removeDataFromCache(WidgetRequestResult.class, KEY_FEATURE_NOVEL);
        requestFeatureNovel();
    }

    public void loadFeatureNovel() {
        // Calls made after the first list has been shown do nothing.
        if (!loaded) {
            requestFeatureNovel();
        }
    }

    protected void requestFeatureNovel() {
        SpringAndroidSpiceRequest<WidgetRequestResult> request = ObServiceContext.getInstance().requestFeatureNovel();
        // Results are cached under KEY_FEATURE_NOVEL for the configured default duration, so a
        // later request within that time may be answered from the cache.
        spiceManager.execute(request, KEY_FEATURE_NOVEL, AppFeatureFlags.CachePolicy.DEFAULT_DURATION, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                if (!isResultValid(result)) return;
                // A refresh result goes to setInfoDoRefreshSuccess and leaves loaded untouched.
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
                // The flag is cleared so a later ordinary load is not taken as a refresh.
                refreshRequested = false;
                listView.setRefreshFinishOff();
                showFetchError();

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Current_Screen", "Novel Featured");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once; later onCreateView calls return the same view with its list.
        if (listView == null) {
            listView = new HorizontalMainView(getActivity(), spiceManager, ContentType.NOVEL.getIntValue(), refreshListener);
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
        // Stops requests and frees image memory whenever the fragment stops.
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onLayoutReplaced() {

    }

    @Override
    public void update(Observable observable, Object data) {
        // Only REFRESH analytics events act here: the pull indicator is shown and the data is
        // fetched again without the cached entry.
        if (data instanceof AnalyticEvent) {
            if (((AnalyticEvent) data).getType() == AnalyticEvent.REFRESH) {
                listView.setPullRefreshing(true);
                refreshData();
            }
        }
    }
}
