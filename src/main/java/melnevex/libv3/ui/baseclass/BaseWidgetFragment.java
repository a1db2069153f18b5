/*
 * Base fragment for widget screens: between onCreate and onDestroy it observes the
 * AnalyticsNotifier singleton, and on each onStart it starts its RoboSpice manager and calls
 * loadData. The built-in widgetListener forwards widget taps to onWidgetSelected and long presses
 * to onWidgetAction, which subclasses override. A progress dialog is created lazily and dismissed
 * through dismissDialog, which also fires the optional tap callback.
 */
package melnevex.libv3.ui.baseclass;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import logging.DebugLog;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.libv3.listener.SingleActionListener;
import melnevex.libv3.listener.WidgetActionListener;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.tabs.TabCallbacks;

public class BaseWidgetFragment<T> extends Fragment implements Observer {
  public static final int MODE_DEFAULT = 0;
  /**
   * MODE_ALL has the same value as MODE_DEFAULT, so a comparison against either one matches both.
   */
  public static final int MODE_ALL = 0;
  public static final int MODE_PARTIAL = 1;
  public static final int MODE_OTHER = 2;
  protected LinearLayout loadingLayout;
  protected View rootView;
  protected String[] values;
  protected String[] titles;
  protected Spinner filterSpinner;
  protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
  protected boolean started;
  private SingleActionListener callback;
  protected int page = 0;
  protected int category;
  protected List<T> items = new ArrayList<>();
  protected boolean finished = false;
  protected AutoDismissDialog progressDialog;
  protected boolean loading;
  protected boolean refreshing;
  private Runnable pendingTask = null;
  private boolean paused;
  private TabCallbacks searchListener;
  /**
   * Opens go to onWidgetSelected and long presses to onWidgetAction. Refresh and load-more do
   * nothing here.
   */
  protected WidgetActionListener widgetListener = new WidgetActionListener() {

    @Override
    public void onWidgetOpened(int row, int col, WidgetInfo info, int type) {
      onWidgetSelected(row, col, info, type);
    }

    @Override
    public void onWidgetLongPressed(int row, int col, WidgetInfo info, int type) {
      onWidgetAction(row, col, info, type);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    public void showLoading() {
      // loadingLayout must be assigned by a subclass before this runs, or it throws a
      // NullPointerException.
      loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
      loadingLayout.setVisibility(View.GONE);
    }

  };

  /**
   * Stores the category and the tab callbacks. Nothing else is set up until the lifecycle methods
   * run.
   */
  public BaseWidgetFragment(int category, TabCallbacks search_page) {
    this.searchListener = search_page;
    this.category = category;
  }

  /**
   * Creates the dialog at most once; it needs an attached activity because it is built from
   * getActivity.
   */
  private void ensureDialog() {
    if (this.progressDialog == null) {
      this.progressDialog = new AutoDismissDialog(getActivity());
    }
  }

  /**
   * Dismisses the dialog if one was created, since progressDialog starts as null; the optional
   * callback fires after the dialog closes.
   */
  protected void dismissDialog() {
    if (this.progressDialog != null) {
      this.progressDialog.dismissDialog();
    }
    if (this.callback != null) {
      this.callback.onTap();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration with the shared notifier is undone in onDestroy, so the singleton does not keep
    // holding this fragment afterwards.
    AnalyticsNotifier.getInstance().addObserver(this);
  }

  @Override
  public void onDestroy() {
    AnalyticsNotifier.getInstance().deleteObserver(this);
    super.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    this.spiceManager.start(getActivity());
    DebugLog.debug("startservice", "start");
    // Runs on every start, including returns from the background, so loadData can be called many
    // times; started is set afterwards, so it is still false during the first call.
    loadData();
    started = true;
  }

  @Override
  public void onStop() {
    super.onStop();
    // Paired with the start in onStart, so the manager runs only while the fragment is started.
    this.spiceManager.shouldStop();
  }

  protected void loadData() {
  }

  protected void onWidgetSelected(int row, int col, WidgetInfo info, int type) {
  }

  protected void onWidgetAction(int row, int col, WidgetInfo info, int type) {
  }

  @Override
  public void update(Observable observable, Object data) {

  }
}
