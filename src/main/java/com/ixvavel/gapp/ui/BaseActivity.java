/*
 * Base activity that sets up shared screen chrome for its subclasses: a toolbar installed as the
 * support action bar, optional pull-to-refresh, and a toolbar that slides away while a list
 * scrolls down. Scroll events from the single attached ListView become coarse deltas, which
 * applyScrollDelta folds into a running total. It then calls setToolbarVisible, which animates
 * every registered scroll-aware view up by the toolbar height or back to zero. Between onCreate
 * and onDestroy it listens to the "ixvavel" preferences and rebuilds the options menu on account
 * changes, and activity result 101 starts a credential login.
 */
package com.ixvavel.gapp.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ixvavel.api.ApiClient;
import app.ixvavel.api.HttpResult;
import app.base.core.R;
import app.library.model.AuthToken;
import app.util.Analytics;
import app.util.Logger;
import app.util.ViewAnimator;

import com.ixvavel.gapp.ui.widget.MultiSwipeRefreshLayout;

import app.net.request.ApiError;
import app.net.request.AsyncUtils;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener {

  private static final String TAG = Logger.tagFor(BaseActivity.class);

  protected static final int NAV_ITEM_MINUS_1 = -1;
  protected static final int NAV_ITEM_MINUS_2 = -2;
  protected static final int NAV_ITEM_MINUS_3 = -3;
  protected static final int NAV_ITEM_0 = 0;
  protected static final int NAV_ITEM_1 = 1;
  protected static final int NAV_ITEM_2 = 2;
  protected static final int NAV_ITEM_3 = 3;
  protected static final int NAV_ITEM_4 = 4;
  protected static final int NAV_ITEM_5 = 5;
  protected static final int NAV_ITEM_6 = 6;
  protected static final int NAV_ITEM_7 = 7;
  protected static final int NAV_ITEM_8 = 8;
  protected static final int NAV_ITEM_9 = 9;
  protected static final int NAV_ITEM_10 = 10;
  protected static final int NAV_ITEM_11 = 11;
  protected static final int NAV_ITEM_12 = 12;
  protected static final int NAV_ITEM_13 = 13;

  private static final int SHORT_DURATION = 250;
  private static final int LONG_DURATION = 300;

  private static final int[] menuTitleIds = new int[] {
      R.string.menu_home,
      R.string.menu_library,
      R.string.menu_catalog,
      R.string.menu_search,
      R.string.menu_bookmarks,
      R.string.menu_settings,
      R.string.menu_downloads,
      R.string.menu_help,
      R.string.menu_about,
      R.string.menu_account,
      R.string.menu_sign_in,
      R.string.menu_sign_out,
      R.string.menu_feedback,
      R.string.menu_rate };

  private static final int[] menuIconIds = new int[] {
      R.drawable.icon_home,
      R.drawable.icon_library,
      R.drawable.icon_catalog,
      R.drawable.icon_search,
      R.drawable.icon_bookmarks,
      R.drawable.icon_settings,
      R.drawable.icon_downloads,
      R.drawable.icon_help,
      R.drawable.icon_about,
      R.drawable.icon_account,
      R.drawable.icon_sign_in,
      R.drawable.icon_sign_out,
      R.drawable.icon_feedback,
      R.drawable.icon_rate };

  private ProgressDialog progressDialog;
  protected SwipeRefreshLayout swipeRefreshLayout;
  private ListView listView;
  TextView titleView;
  TextView subtitleView;
  private ViewGroup container;
  private Handler handler;
  /**
   * True from onCreate or onStart until onStop, so it reflects whether the activity is currently
   * started.
   */
  private boolean started;
  private float pendingScrollY;

  /*
  * List of items to be scrolled along with Toolbar view.
  * Do not add views via this List directly. Instead use
  * addScrollAwareView().
  * */
  private ArrayList<View> scrollAwareViews = new ArrayList<View>();


  private ArrayList<Integer> itemIds = new ArrayList<Integer>();
  private View[] menuViews = null;
  private boolean scrollInitialized = false;
  private int maxScrollDistance = 0;
  private int toolbarHideThreshold = 0;
  private int toolbarHeight = 0;
  /**
   * Running sum of recent scroll deltas in one direction; applyScrollDelta resets it when the
   * direction flips, so it measures how far the user has scrolled without turning back.
   */
  private int accumulatedScroll = 0;
  /**
   * Starts true because scroll-aware views begin untranslated; setToolbarVisible compares against
   * it to skip repeat animations.
   */
  protected boolean toolbarVisible = true;

  /** Used to detect pull-to-refresh scroll state */
  protected boolean canScrollUp = true;

  /**
   * The default gives 0, so no layout id is supplied at this level.
   */
  protected int getLayoutResId() {
    return 0;
  }

  /**
   * Successful login only dismisses the progress dialog and does nothing with the token here;
   * success and errors dismiss the dialog even after onStop.
   */
  private void loginWithCredentials(String username, String password) {
    progressDialog.show();
    ApiClient.getInstance().login(username, password,
        new AsyncUtils.SuccessCallback<AuthToken>() {
      @Override public void onSuccess(AuthToken resp) {
        progressDialog.dismiss();
      }
    },
    new AsyncUtils.ErrorCallback() {
      @Override
      public void onError(ApiError err) {
        Logger.debug(TAG, "Authenticate error: " + err);
        progressDialog.dismiss();
      }
    });
  }

  private void showApiError(HttpResult result) {
    if (!started) {
      return;
    }
    String message = null;
    if (result.statusCode != -1) {
      Log.i(TAG, "Error, APIResponse status code: "+result.statusCode);
      message = getString(R.string.error_with_status)+" Status code "+result.statusCode;
    } else {
      message = getString(R.string.error_generic);
    }
    DialogUtils.showMessageDialog(this, "Kestrel", message, null);
  }

  private void initScrollState() {
    scrollInitialized = true;
    toolbarHideThreshold = getResources().getDimensionPixelSize(R.dimen.toolbar_hide_threshold);
    // Reads the toolbar's measured height, so this returns 0 if called before layout.
    toolbarHeight = initToolbar().getHeight();
    maxScrollDistance = getResources().getDimensionPixelSize(R.dimen.toolbar_max_scroll);
  }

  /**
   * Clamps delta to plus or minus maxScrollDistance, adds it to accumulatedScroll, and shows the
   * toolbar near the top or after a long enough upward run. With maxScrollDistance 48 and
   * accumulatedScroll 20, a delta of -30 has the opposite sign, so the total resets to -30 and the
   * toolbar shows only if currentScrollY is under the hide threshold; a second -30 makes -60,
   * which is at most -48, so the toolbar shows.
   */
  private void applyScrollDelta(int currentScrollY, int delta) {
    if (delta > maxScrollDistance) {
      delta = maxScrollDistance;
    } else if (delta < -maxScrollDistance) {
      delta = -maxScrollDistance;
    }
    // A zero delta or a zero total gives a product of 0, so those cases add instead of resetting.
    if (Math.signum(delta) * Math.signum(accumulatedScroll) < 0f) {
      accumulatedScroll = delta;
    } else {
      accumulatedScroll += delta;
    }
    setToolbarVisible(currentScrollY < toolbarHideThreshold
        || accumulatedScroll <= -maxScrollDistance);
  }

  /**
   * setContentView itself is not overridden, so only this path also looks up the swipe-refresh
   * layout and installs the toolbar right after inflation.
   */
  public void setContentLayout(int layoutResId) {
    super.setContentView(layoutResId);
    initSwipeRefresh();
    initToolbar();
  }

  /**
   * Also runs from onPostCreate; a second run finds the same layout again and only re-applies the
   * same colors and listeners.
   */
  protected void initSwipeRefresh() {
    // setup pull-to-refresh if present
    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
    if (swipeRefreshLayout != null) {
      int primaryRes = R.color.refresh_primary;
      int secondaryRes = R.color.refresh_secondary;
      int accentRes = R.color.refresh_accent;
      swipeRefreshLayout.setColorSchemeResources(primaryRes, secondaryRes, accentRes);

      swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          BaseActivity.this.onRefresh();
        }
      });
      // The callback reads canScrollUp on each check, so subclasses steer pull-to-refresh just by
      // updating that field.
      if (swipeRefreshLayout instanceof MultiSwipeRefreshLayout) {
        ((MultiSwipeRefreshLayout) swipeRefreshLayout)
            .setCanChildScrollUpCallback(new MultiSwipeRefreshLayout.CanChildScrollUpCallback() {
          @Override
          public boolean canChildScrollUp() {
            return canScrollUp;
          }
        }); 
      }
    }
  }

  protected void onRefresh() {
  } 

  /**
   * Returning when the state is unchanged keeps each scroll callback from restarting the same
   * animation.
   */
  protected void setToolbarVisible(boolean visible) {
    if (visible == toolbarVisible) {
      return;
    }
    toolbarVisible = visible;
    animateScrollAwareViews(visible);
  }

  protected void closeDrawer() {
    if (drawerLayout != null) {
      drawerLayout.closeDrawer(Gravity.START);
    }
  }

  /**
   * addScrollAwareView never stores a view twice, so removing one occurrence is enough.
   */
  protected void removeScrollAwareView(View view) {
    if (scrollAwareViews.contains(view)) {
      scrollAwareViews.remove(view);
    }
  }

  /**
   * Attaches a scroll listener to the given ListView.
   *
   * @param listView to attach a scroll listener to.
   */
  protected void attachListScrollListener(ListView listView) {
    // Reloads the threshold and distance dimensions and the toolbar height on every attach.
    initScrollState();
    // Clearing the old list's listener leaves only one list driving the toolbar.
    if (this.listView != null) {
      this.listView.setOnScrollListener(null);
    }
    this.listView = listView;
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      static final int DEFAULT_OFFSET = 0;
      int lastFirstVisible = 0;

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
                           int visibleItemCount, int totalItemCount) {
        // Only top versus not-top is known here: the first item gives 0, which stays under any
        // positive hide threshold so the toolbar shows, and anything else gives Integer.MAX_VALUE,
        // which never does.
        int currentScrollY = firstVisibleItem <= 0 ? 0 : Integer.MAX_VALUE;
        int delta;
        // Direction comes from the first visible index: moving back toward the top gives
        // Integer.MIN_VALUE, moving forward gives Integer.MAX_VALUE, and no change gives 0, and
        // applyScrollDelta clamps the extremes to minus or plus maxScrollDistance. With a positive
        // maxScrollDistance, going from index 5 to 3 yields -maxScrollDistance, which shows the
        // toolbar at once.
        if (lastFirstVisible - firstVisibleItem > 0) {
          delta = Integer.MIN_VALUE;
        } else if (lastFirstVisible != firstVisibleItem) {
          delta = Integer.MAX_VALUE;
        } else {
          delta = DEFAULT_OFFSET;
        }
        applyScrollDelta(currentScrollY, delta);
        lastFirstVisible = firstVisibleItem;
      }

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }
    });
  }

  // Pull-to-refresh enable/disable
  protected void setSwipeEnabled(boolean enabled) {
    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setEnabled(enabled);
    }
  }

  // Toolbar methods
  private Toolbar toolbar;

  /**
   * Looks the toolbar up once and caches it; while the layout has no toolbar view the field stays
   * null and the next call searches again. The first success installs it as the support action bar
   * with the Up arrow enabled.
   */
  protected Toolbar initToolbar() {
    if (toolbar == null) {
      toolbar = (Toolbar) findViewById(R.id.toolbar);
      if (toolbar != null) {
        setSupportActionBar(toolbar);
        ActionBar toolbarActionBar = getSupportActionBar();
        if (toolbarActionBar != null) {
          toolbarActionBar.setDisplayHomeAsUpEnabled(true);
        }
      }
    }
    return toolbar;
  }

  // Drawer methods
  private DrawerLayout drawerLayout;

  /**
   * False when no drawer layout is set.
   */
  protected boolean isDrawerOpen() {
    return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
  }

  /**
   * Reads the toolbar's current height at animation time, so hidden views move up by exactly that
   * amount.
   */
  protected void animateScrollAwareViews(boolean visible) {
    for (View view : scrollAwareViews) {
      if (visible) {
        ViewAnimator.translateTo(view, 0);
      } else {
        ViewAnimator.translateTo(view, -toolbar.getHeight());
      }
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, final String key) {
    Logger.debug(TAG, "Shared preferences change in key: " + key);
    // Account name and verification changes rebuild the options menu; an access token change is
    // only logged.
    if (key.equals("account_name")) {
      invalidateOptionsMenu();
    } else if (key.equals("access_token")) {
      Log.i("AccessToken", "Changed");
    } else if (key.equals("KEY_ACCOUNT_VERIFIED")) {
      invalidateOptionsMenu();
    }
  }

  /**
   * Results other than RESULT_OK are ignored; request 104 forwards its url extra as this
   * activity's own result, and request 101 logs in with the email and password extras.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode != RESULT_OK) {
      return;
    }
    if (requestCode == 104) {
      setResultUrl(data.getStringExtra("url"));
    }
    if (requestCode == 101) {
      loginWithCredentials(data.getStringExtra("email"), data.getStringExtra("password"));
    }
  }

  /**
   * An open drawer takes the back press first.
   */
  public void onBackPressed() {
    if (isDrawerOpen()) {
      closeDrawer();
    } else {
      super.onBackPressed();
    }
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Analytics.init(getApplicationContext());
    started = true;
    progressDialog = DialogUtils.createProgressDialog(this, getString(R.string.loading));
    handler = new Handler();
    // Registered here and removed in onDestroy, so the listener lasts as long as this activity
    // instance.
    getSharedPreferences("ixvavel", Context.MODE_PRIVATE)
        .registerOnSharedPreferenceChangeListener(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  protected void onDestroy() {
    super.onDestroy();
    getSharedPreferences("ixvavel", Context.MODE_PRIVATE)
    .unregisterOnSharedPreferenceChangeListener(this);
  }

  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    initSwipeRefresh();
  }

  protected void setRefreshingState(boolean refreshing) {
    if (swipeRefreshLayout != null) {
      // do not restart the refresh indicator when it is already showing
      if (refreshing && !swipeRefreshLayout.isRefreshing()) {
        swipeRefreshLayout.setRefreshing(refreshing);
      } else if (!refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
      }
    }
  }

  protected void onStart() {
    super.onStart();
    started = true;
  }

  protected void onStop() {
    super.onStop();
    started = false;
  }

  protected void setResultUrl(final String url) {
    Intent data = new Intent();
    data.putExtra("url", url);
    setResult(RESULT_OK, data);
  }

  /**
   * A view added while the toolbar is hidden keeps its current offset until the next visibility
   * change.
   */
  protected void addScrollAwareView(View view) {
    if (!scrollAwareViews.contains(view)) {
      scrollAwareViews.add(view);
    }
  }

}
