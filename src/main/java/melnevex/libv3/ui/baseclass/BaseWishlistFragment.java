/*
 * Abstract grid fragment that shows a signed-in user's wishlist for one content type (book,
 * magazine or audio), with pull-to-refresh and an empty-state message. It observes
 * AnalyticsNotifier from onCreate to onDestroy and reacts to login, logout, profile and content
 * events. Loading goes by content type to the loadBook, loadMagazine or loadAudio hooks, which are
 * empty here and filled in by subclasses. loadData first drops the cached result for that type,
 * while onStart loads without clearing the cache. Two request managers start in onStart and are
 * told to stop in onStop, every load is gated on UserSessionManager's registered state, and
 * unregistered users see the empty state.
 */
package melnevex.libv3.ui.baseclass;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.config.AppFeatureFlags;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.R;
import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.listener.SingleActionListener;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.tabs.TabCallbacks;

/**
 * Wishlist with num colum
 */
public abstract class BaseWishlistFragment<T> extends Fragment implements Observer {
    protected int contentType;
    protected TabCallbacks host;
    protected android.view.View rootView;
    protected GridView gridView;
    protected List<T> items = new ArrayList<>();
    protected ArrayAdapter<T> adapter;
    protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    protected boolean hasLoaded = false;
    protected AutoDismissDialog loadingDialog;
    protected SingleActionListener callback;
    /**
     * Shares spiceManager and the content type; its failure callback is set in the constructor.
     */
    protected ContentActionHandler loader;
    /**
     * Set by loadData when a load begins and cleared by stopRefresh.
     */
    protected boolean requesting;
    protected RefreshHelper refreshHelper;
    /**
     * When true, onStart skips both the refresh indicator and the load.
     */
    protected boolean loading;
    /**
     * Exposed through getWishlistSpiceManager and started and stopped together with spiceManager.
     */
    private JsonErrorSpiceRequest wishlistSpiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);

    protected void refresh() {
        loadData();
    }

    protected RefreshCallback clickListener = new RefreshCallback() {
        // Pull-to-refresh entry point; an unregistered user gets no load at all.
        @Override
        public void onRefresh() {
            if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                // User dont have login please logged in
                return;
            }
            loadData();
        }
    };

    public void onDataReady() {

    }

    public BaseWishlistFragment(int contentType, TabCallbacks host) {
        super();
        this.contentType = contentType;
        this.host = host;
        this.loader = new ContentActionHandler(this, spiceManager, contentType);
        this.loader.setCallback(new ContentActionHandler.ContentActionCallback() {
            @Override
            public void onSuccess(int result) {

            }

            // contentId is used as an index into items: with three items, contentId 2 removes the
            // third and refreshes, while 3 or a negative value changes nothing. Removing the last
            // item makes refreshAdapter show the empty state.
            @Override
            public void onFailure(int contentId) {
                if (items.isEmpty())
                    return;
                if (contentId < items.size() && contentId >= 0) {
                    items.remove(contentId);
                    refreshAdapter();
                }
            }
        });
    }

    public JsonErrorSpiceRequest getWishlistSpiceManager() {
        return wishlistSpiceManager;
    }

    protected void initDialog() {
        if (loadingDialog == null) {
            loadingDialog = new AutoDismissDialog(getActivity());
        }
    }

    protected void initRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        refreshHelper = new RefreshHelper(getActivity(), swipeRefreshLayout, clickListener);
    }

    protected void hideLoading() {
        loadingDialog.dismissDialog();
        if (callback != null) {
            callback.onTap();
        }
    }

    protected void loadData() {
        // A registered user's load first removes the cached WidgetRequestResult stored under that
        // type's key, so the following hook call has to fetch again; unregistered users only end
        // the refresh.
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
            requesting = true;
            if (contentType == ContentType.BOOK.getIntValue()) {
                spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_featurewishlistwishlist_book");
                loadBook();
            } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
                spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_featurewishlistwishlist_magazine");
                loadMagazine();
            } else if (contentType == ContentType.AUDIO.getIntValue()) {
                spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_featurewishlistwishlist_audio");
                loadAudio();
            }
        } else {
            stopRefresh(true);
        }
    }

    /**
     * Swaps the list reference, notifies the adapter and resets hasLoaded to false; it does not
     * change whether the grid or the empty text is visible.
     */
    protected void setItems(List<T> arg) {
        this.items = arg;
        adapter.notifyDataSetChanged();
        hasLoaded = false;
    }

    public void setListener(SingleActionListener callback) {
        this.callback = callback;
    }

    protected void showEmpty() {
        // Needs rootView, so it can only run after onCreateView; it hides the grid, shows the
        // empty message and ends any refresh.
        TextView txt = (TextView) rootView.findViewById(R.id.empty_text);
        txt.setText(getResources().getString(R.string.wishlist_empty));
        txt.setTextColor(getResources().getColor(R.color.empty_text));
        gridView.setVisibility(View.GONE);
        txt.setVisibility(View.VISIBLE);
        stopRefresh(true);
    }

    //region Utilities

    /**
     * Set refreshing when start refreshing
     *
     * @param success is refresh success
     */
    protected void setRefreshing(boolean success) {
        // startRefresh passes true here; without a helper, which exists only after onCreateView,
        // nothing happens.
        if (refreshHelper != null) {
            refreshHelper.updateRefreshing(success);
        }
    }

    protected void loadBook() {

    }

    protected void loadMagazine() {

    }

    protected void loadAudio() {

    }

    /**
     * stop refreshing when done request
     *
     * @param isSuccess is complete from callback
     */
    protected void stopRefresh(boolean isSuccess) {
        // requesting is cleared even when no refresh helper exists.
        requesting = false;
        if (refreshHelper != null) {
            refreshHelper.finishRefresh(isSuccess);
        }
    }

    protected void showGrid() {
        TextView txt = (TextView) rootView.findViewById(R.id.empty_text);
        gridView.setVisibility(View.VISIBLE);
        txt.setVisibility(View.GONE);
    }

    protected void search(String query) {
        // A detached fragment ignores the call; an empty query only starts the refresh indicator,
        // while any other text shows the loading dialog with that query.
        if (getActivity() == null)
            return;
        if (query.isEmpty()) {
            startRefresh();
        } else {
            loadingDialog.show(false, query);
        }
    }

    protected void startRefresh() {
        setRefreshing(true);
    }

    protected void finishRefresh() {
        stopRefresh(true);
    }
    //endregion

    protected void refreshAdapter() {
        // An empty list switches to the empty state; otherwise a present adapter is invalidated so
        // the grid redraws.
        if (items.size() == 0) {
            showEmpty();
        } else {
            if (adapter != null)
                adapter.notifyDataSetInvalidated();
        }
    }

    //region LifeCycle
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only tablets re-read the column count on a configuration change.
        if (AppFeatureFlags.isTablet) {
            if (gridView != null) {
                gridView.setNumColumns(getResources().getInteger(R.integer.grid_columns));
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so events are received for the whole life of
        // the fragment.
        AnalyticsNotifier.getInstance().addObserver(this);
        initDialog();
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wishlist, container, false);
            initRefresh();
            // The subclass hook runs after the refresh helper is set up but before gridView is
            // looked up, so gridView is still unset inside it on the first inflation.
            initViewsHook();
            gridView = (GridView) rootView.findViewById(R.id.grid_view);
            if (AppFeatureFlags.isTablet) {
                gridView.setNumColumns(getResources().getInteger(R.integer.grid_columns));
            } else {
                // Phones use a fixed three-column grid.
                gridView.setNumColumns(3);
            }
        }
        return rootView;
    }

    protected void initViewsHook() {

    }

    @Override
    public void onDestroy() {
        AnalyticsNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Both managers start before any load. A registered user who is not already loading gets the
     * refresh indicator and the type's hook, without clearing the cache; anyone else sees the
     * empty state.
     */
    @Override
    public void onStart() {
        super.onStart();
        wishlistSpiceManager.start(getActivity());
        spiceManager.start(getActivity());
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
            if (!loading) {
                startRefresh();
                if (contentType == ContentType.BOOK.getIntValue()) {
                    loadBook();
                } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
                    loadMagazine();
                } else if (contentType == ContentType.AUDIO.getIntValue()) {
                    loadAudio();
                }
            }
        } else {
            showEmpty();
        }
    }

    @Override
    public void onStop() {
        // The refresh is finished before the managers are stopped, and the image loader's memory
        // cache is cleared on every stop.
        stopRefresh(true);
        spiceManager.shouldStop();
        wishlistSpiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }
    //endregion

    @Override
    public void update(Observable observable, Object data) {
        // Logout empties the list and shows the empty state. Login, profile and content updates
        // show the refresh indicator and call loadData, which itself checks that the user is
        // registered.
        if (data instanceof AnalyticEvent) {
            AnalyticEvent event = (AnalyticEvent) data;
            if (event.getType() == AnalyticEvent.LOGGED_OUT) {
                items.clear();
                showEmpty();
            } else if (event.getType() == AnalyticEvent.LOGGED_IN || event.getType() == AnalyticEvent.PROFILE_UPDATED
                    || event.getType() == AnalyticEvent.CONTENT_UPDATED) {
                setRefreshing(true);
                loadData();
            }
        }
    }

    protected void onPageSelected(int arg, int pos) {

    }
}
