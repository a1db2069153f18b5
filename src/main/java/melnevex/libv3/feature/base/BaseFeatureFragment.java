/*
 * Shared base for feature tabs. It loads a widget feed through a RoboSpice manager and hands the
 * resulting list to one of two views, chosen by getContentType: the article list for ARTICLE, the
 * horizontal view otherwise. The manager is started in onStart and asked to stop in onStop, so
 * subclasses load after super.onStart. Every request uses one cache key per content type. A
 * refresh, from the view's pull callback or an analytics REFRESH event, clears that cache entry
 * and reloads whichever feed was last requested. The flags hasLoadedData, isRefreshing and
 * lastRequestedSecondary carry state between these calls.
 */
package melnevex.libv3.feature.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.config.AppFeatureFlags.CachePolicy;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.TrackedFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;
import melnevex.libv3.ui.v4.feature.collectionview.BaseRecycleView;
import melnevex.libv3.ui.v4.feature.collectionview.HorizontalMainViewServiceV4;
import melnevex.libv3.verticalhorizontallistview.ArticleMainView;

public abstract class BaseFeatureFragment extends TrackedFragment {
  private BaseRecycleView articleView;
  private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
  private HorizontalMainViewServiceV4 horizontalView;
  private ContentActions2.ContentActionsBuilder itemSelectListener;
  /**
   * This is only the prefix of the cache key. The constructor appends the content type, so an
   * ARTICLE tab uses the prefix followed by ARTICLE.
   */
  private String cacheKey = "key_v3_melnevex_feature_";
  private boolean isRefreshing;
  /**
   * Handed to whichever view is created, so a pull-to-refresh on that view calls refresh().
   */
  private RefreshCallback refreshListener = new RefreshCallback() {
    @Override
    public void onRefresh() {
      refresh();
    }
  };

  /**
   * Set only after a success that was not a refresh, so both IfEmpty loaders skip fetching once
   * data has been shown.
   */
  private boolean hasLoadedData;
  /**
   * Remembered so that refresh() reloads the same feed, primary or secondary, that was last asked
   * for.
   */
  private boolean lastRequestedSecondary;

  /**
   * getContentType runs here, before subclass field initialisers run. The subclasses shown return
   * constants, so the key is complete.
   */
  public BaseFeatureFragment() {
    cacheKey += getContentType().toString();
  }

  private void showFetchError() {
    Toast.makeText(getActivity(), "Fetching data failed.", Toast.LENGTH_LONG).show();
  }

  /**
   * A null result, or any exception while reading it, counts as invalid; each invalid case shows
   * the error toast and returns true.
   */
  private boolean isInvalidResponse(final WidgetRequestResultServiceV4 result) {
    try {
      if (result.getData() == null || result.getData().getList() == null) {
        showFetchError();
        return true;
      }
    } catch (Exception e) {
      showFetchError();
      return true;
    }
    return false;
  }

  private void refresh() {
    isRefreshing = true;
    // Clearing the cached entry first means the execute in loadFeed cannot be answered from the
    // old cache under the same key.
    spiceManager.removeDataFromCache(WidgetRequestResultServiceV4.class, cacheKey);
    loadFeed(lastRequestedSecondary);
  }

  private void loadFeed(final boolean loadingSecondary) {
    lastRequestedSecondary = loadingSecondary;

    SpringAndroidSpiceRequest<WidgetRequestResultServiceV4> feedRequest = loadingSecondary ? requestSecondaryFeed() : requestFeed();

    // The result is cached under cacheKey for DEFAULT_DURATION. The primary and secondary feeds
    // share that one key.
    spiceManager.execute(feedRequest, cacheKey, CachePolicy.DurationInMillisConstant.DEFAULT_DURATION, new RequestListener<WidgetRequestResultServiceV4>() {
      @Override
      public void onRequestSuccess(WidgetRequestResultServiceV4 result) {
        if (isInvalidResponse(result)) {
          return;
        }
        List<WidgetInfoServiceV4> dataList = result.getData().getList();

        // A refresh result goes to the views' refresh-success setter and clears isRefreshing,
        // without touching hasLoadedData.
        if (isRefreshing) {
          isRefreshing = false;
          if (getContentType() == ContentType.ARTICLE) {
            articleView.setInfoDoRefreshSuccess(dataList);
          } else {
            horizontalView.setInfoDoRefreshSuccess(dataList);
          }

        } else {
          if (getContentType() == ContentType.ARTICLE) {
            articleView.setInfo(dataList);
          } else {
            horizontalView.setInfo(dataList);
          }

          hasLoadedData = true;
        }
      }

      @Override
      public void onRequestFailure(SpiceException exception) {
        showFetchError();
        // Clearing the flag stops the next successful load from being treated as a refresh.
        isRefreshing = false;
        // setRefreshFinishOff stops the spinner and lets the next pull refresh again.
        if (articleView != null) articleView.setRefreshFinishOff();
        if (horizontalView != null) horizontalView.setRefreshFinishOff();
      }
    });
  }

  /**
   * Default horizontal view, which subclasses may override. onCreateView calls it only while
   * horizontalView is null.
   */
  protected HorizontalMainViewServiceV4 createHorizontalView(final FragmentActivity activity, final SpiceManager spiceManager, int loadType, RefreshCallback callback) {
    return new HorizontalMainViewServiceV4(activity, spiceManager, loadType, callback);
  }

  protected BaseRecycleView createArticleView(final FragmentActivity activity, final SpiceManager spiceManager, int loadType, final RefreshCallback callback) {
    // itemSelectListener must already exist, which onCreate ensures before onCreateView runs. The
    // content type's int value is passed as the page size.
    return new ArticleMainView(activity).setActivity(activity).setSpiceManager(spiceManager).setPageSize(loadType).setStateListener(callback).setDataSource(itemSelectListener).load();
  }

  public abstract String getTabTitle();

  protected abstract SpringAndroidSpiceRequest<WidgetRequestResultServiceV4> requestFeed();

  protected abstract SpringAndroidSpiceRequest<WidgetRequestResultServiceV4> requestSecondaryFeed();

  public void loadSecondaryFeedIfEmpty() {
    if (!hasLoadedData) {
      loadFeed(true);
    }
  }

  public void loadPrimaryFeedIfEmpty() {
    if (!hasLoadedData) {
      loadFeed(false);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Built once per instance and shared by both view kinds and the spice manager.
    if (itemSelectListener == null) {
      itemSelectListener = ContentActions2.builder(spiceManager, getActivity());
    }

    Crashlytics.setString("Current_Screen", getTabTitle());
  }

  /**
   * Each view is created once and kept in a field, so a later onCreateView returns the existing
   * view rather than a new one.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (getContentType() == ContentType.ARTICLE) {
      if (articleView == null) {
        articleView = createArticleView(getActivity(), spiceManager, getContentType().getIntValue(), refreshListener);
      }
      return articleView;
    } else {
      if (horizontalView == null) {
        horizontalView = createHorizontalView(getActivity(), spiceManager, getContentType().getIntValue(), refreshListener);
        horizontalView.setItemSelectListener(itemSelectListener);
      }
      return horizontalView;
    }

  }

  public abstract ContentType getContentType();

  @Override
  public void onStart() {

    super.onStart();
    spiceManager.start(getActivity());
  }

  @Override
  public void onStop() {
    spiceManager.shouldStop();
    // The image loader's memory cache is cleared every time a feature tab stops.
    ImageLoader.getInstance().clearMemoryCache();
    super.onStop();
  }

  @Override
  public void update(Observable observable, Object object) {
    // Only REFRESH analytics events act here. The horizontal view's spinner is switched on before
    // the cache is cleared and the feed reloaded.
    if (object instanceof AnalyticEvent && ((AnalyticEvent) object).getType() == AnalyticEvent.REFRESH) {
      if (horizontalView != null) horizontalView.setPullRefreshing(true);
      refresh();
    }
  }

  @Override
  protected void onLayoutReplaced() {

  }
}
