/*
 * Shows a horizontal list of book widgets loaded from the shop service by widget id. loadFreeBooks
 * or loadFeatureBooks picks the widget and calls requestWidget, which runs the request on
 * spiceManager8 under a per-widget cache key. The result fills the list view, or replaces its
 * content when a refresh is under way. reload is reached from the list's refresh callback or from
 * an analytics REFRESH event, and drops that cache entry before requesting again. The refreshing
 * and loaded flags are shared between these calls and the request listener.
 */
package melnevex.libv3.ui.feature.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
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
import melnevex.libv3.verticalhorizontallistview.HorizontalMainView;

public class FeatureBookFragment extends FeatureBookBaseFragment {

  private static final String KEY_CACHE = "key_v3_melnevex_featurebook";
  private HorizontalMainView listView;
  private TabCallbacks host;
  private ContentActionHandler presenter;
  private int selectedPosition = -1;
  private boolean refreshing;
  private boolean loaded;
  /**
   * Kept apart from the base class's spiceManager; the requests made here, the list view and the
   * presenter all use this one, and onStart and onStop handle both managers.
   */
  private SpiceManager spiceManager8 = new SpiceManager(JacksonSpringAndroidSpiceService.class);
  private RefreshCallback refreshListener = new RefreshCallback() {
    @Override public void onRefresh() {
      reload();
    }
  };

  public FeatureBookFragment(TabCallbacks pHost) {
    host = pHost;
	  listView = null;
	  // Field initializers run before this body, so spiceManager8 already exists when it is handed
	  // to the presenter.
	  presenter = new ContentActionHandler(this, spiceManager8, ContentType.BOOK.getIntValue());
  }

  public FeatureBookFragment() {
    this(null);
  }

  private void showFetchError() {
    Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
  }

  /**
   * Any exception while reading the result, such as one from a null pResult, is treated like a
   * missing result: the error toast shows and false is returned.
   */
  private boolean isValidResult(WidgetRequestResult pResult) {
    try {
      if (pResult.getResult() == null || pResult.getResult().getSubListSubwidgets() == null) {
        showFetchError();
        return false;
      } else return true;
    } catch (Exception e) {
      showFetchError();
      return false;
    }
  }

  @Override public void loadFreeBooks() {
    // After the first ordinary load succeeds, loaded stays true and both load methods do nothing;
    // only reload fetches again.
    if (!loaded) {
      requestWidget("0.free_book");
    }
  }

  @Override public void loadFeatureBooks() {
    if (!loaded) {
      requestWidget("0.feature_book");
    }
  }

  @Override
  public void reload() {
    refreshing = true;
    // Removing the cached result for the current widget first means the request that follows does
    // not find the old result under that key.
    spiceManager8.removeDataFromCache(WidgetRequestResult.class, KEY_CACHE + "." + widgetId);
    super.reload();
  }

  @Override
  protected void requestWidget(String pId) {
    super.requestWidget(pId);
    com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request =
        ObServiceContext.getInstance().requestGetWidgetByID(pId);
    spiceManager8.execute(request, KEY_CACHE + "." + pId, AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<WidgetRequestResult>() {

      // Failures show the error toast, end any refresh in progress and clear the refreshing flag.
      @Override public void onRequestFailure(SpiceException pSpiceException) {
        showFetchError();
        if (refreshing && listView != null) {
          listView.setRefreshFinishOff();
        }
        refreshing = false;
      }

      @Override public void onRequestSuccess(WidgetRequestResult pResult) {
        if (!isValidResult(pResult)) {
          return;
        }

        // A refresh hands the list to setInfoDoRefreshSuccess and clears the flag. An ordinary
        // load uses setInfo and sets loaded, which blocks later loadFreeBooks and loadFeatureBooks
        // calls.
        if (refreshing) {
          refreshing = false;
          listView.setInfoDoRefreshSuccess(pResult.getResult().getSubListSubwidgets());
        } else {
          listView.setInfo(pResult.getResult().getSubListSubwidgets());
          loaded = true;
        }
      }
    });
  }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Current_Screen", "Book Featured");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The list view is built once and reused when the view is created again; the presenter
        // receives its item selections.
        if (listView == null) {
            listView =
                    new HorizontalMainView(getActivity(), spiceManager8, ContentType.BOOK.getIntValue(),
                            refreshListener);
            listView.setItemSelectListener(presenter);
        }
        return listView;
    }

  @Override public void onStart() {
    super.onStart();
    spiceManager8.start(getActivity());
  }

  @Override public void onStop() {
    // Stops spiceManager8 and clears the image loader's memory cache before the base class stops
    // its own manager.
    spiceManager8.shouldStop();
    ImageLoader.getInstance().clearMemoryCache();
    super.onStop();
  }

  @Override
  public void update(Observable observable, Object data) {
    if (data instanceof AnalyticEvent) {
      if (((AnalyticEvent)data).getType()==AnalyticEvent.REFRESH)
      {
        // Puts the list into its pull-refresh state; reload then clears the cache entry and
        // requests the widget again.
        listView.setPullRefreshing(true);
        reload();
      }
    }
  }
}
