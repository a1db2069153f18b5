/*
 * Hosts a four-page guide as a DialogFragment: initViews puts GuidePageFragment pages into a
 * ViewPager with a row of indicator dots, and the last page's buttons call back into
 * actionListener to close the guide or open a detail screen. onCreate locks portrait, reads the
 * embedded flag and builds the FacebookConnector, whose results come back through onFinished and,
 * for login, through onActivityResult. onCreateView wraps the inflated layout in a FrameLayout
 * that stays in place, so onConfigurationChanged can swap in a layout for the new orientation in
 * embedded mode. The ServiceManager tracker runs between onStart and onStop.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import app.config.AppFeatureFlags;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.analytic.CompositeAnalyticsTracker;
import melnevex.lib.analytic.CompositeAnalyticsTracker2;
import melnevex.lib.app.AppConfig;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.libv3.PromoController;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.catalog.FacebookConnector;
import melnevex.libv3.listener2.PlaybackCallback;
import melnevex.libv3.service.session.ServiceManager;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.base.tabs.TabCallbacks;

public class GuideDialog extends BaseAnalyticsFragment implements FacebookConnector.LoginListener {
  private View rootView;
  private PromoController.DismissListener callback;
  /**
   * The page count the adapter reports; GuidePageFragment builds portrait content only for indices
   * 0 to 3.
   */
  private int pageCount = 4;
  /**
   * Holds one ImageView per page, with the list index matching the pager position; currentPage is
   * the index of the selected dot.
   */
  private List<ImageView> dots = new ArrayList();
  private int currentPage = 0;
  private LinearLayout dotsLayout;
  private ViewPager          viewPager;
  private PagerAdapter       pagerAdapter;
  /**
   * After getScreenOrientation this is only landscape or portrait. In embedded mode it picks both
   * the root layout and the layout type of each page.
   */
  private int                orientation = Configuration.ORIENTATION_PORTRAIT;
  private FrameLayout        container;
  /**
   * Set from AppFeatureFlags.embeddedMode in onCreate. Embedded mode follows rotation and fills
   * the dialog window; otherwise the portrait layout and a frameless system theme are used.
   */
  private boolean            isEmbedded  = false;
  private FacebookConnector  presenter;
  private ServiceManager     tracker     = new ServiceManager();
  /**
   * Page callbacks. onPause is the later path, onFinish opens a detail screen, and onPlay starts a
   * Facebook login that asks for three read permissions.
   */
  private PlaybackCallback actionListener = new PlaybackCallback() {
    @Override public void onPlay() {
      LoginManager.getInstance()
          .logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "user_friends", "email"));
      getActivityTracker().trackDiscoverMagazines();
    }

    @Override public void onPause() {
      // Undoes the portrait lock from onCreate before closing, and only in embedded mode.
      if (isEmbedded) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      }
      GuideDialog.this.dismiss();
      ((melnevex.lib.AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("guide-item-click", "later",
          "later", getActivity());
      // Optional; it is set through setCallback and told that the HOWTO page was dismissed.
      if (callback != null) {
        callback.onDismiss(PromoController.PageType.HOWTO);
      }
    }

    @Override public void onFinish() {
      SettingManager.getInstance().getListener().openDetail("", "");
      GuideDialog.this.dismiss();
      ((melnevex.lib.AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("guide-item-click",
          "view-buffet-package", "", getActivity());
    }
  };

  public GuideDialog() {
  }

  /**
   * Any value other than landscape, such as undefined, is reported as portrait, so the rest of the
   * class sees only those two values.
   */
  private int getScreenOrientation() {
    int orientation = getActivity().getResources().getConfiguration().orientation;
    return orientation != Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : orientation;
  }

  /**
   * Removes the old dots before adding new ones, so repeat calls leave exactly one dot per adapter
   * page; dot size and padding come from dimension resources.
   */
  private void addDots() {
    dotsLayout.removeAllViews();
    dots.clear();
    int count = pagerAdapter.getCount();
    for (int i = 0; i < count; i++) {
      ImageView image = new ImageView(getActivity());
      int iconWidth = (int) getResources().getDimension(ResourceIds.DimenIds.indicatorSize);
      image.setLayoutParams(new RelativeLayout.LayoutParams(iconWidth, iconWidth));
      int dimension = (int) getResources().getDimension(ResourceIds.DimenIds.indicatorPadding);
      image.setPadding(dimension, dimension, dimension, dimension);
      image.setScaleType(ImageView.ScaleType.FIT_CENTER);
      image.setImageResource(ResourceIds.DrawableIds.indicatorDot);
      dotsLayout.addView(image);
      dots.add(image);
    }
  }

  @Override protected void onRootLayoutCreated() {
    //do nothing
  }

  /**
   * Inflates with no parent, so callers must add rootView to container themselves. Non-embedded
   * mode always uses the portrait layout.
   */
  private void inflateRootView() {
    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (!isEmbedded) {
      rootView = inflater.inflate(ResourceIds.LayoutIds.guideDialog, null);
    } else {
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        rootView = inflater.inflate(ResourceIds.LayoutIds.guideDialogLandscape, null);
      } else {
        rootView = inflater.inflate(ResourceIds.LayoutIds.guideDialog, null);
      }
    }
  }

  /**
   * Looks up the pager and indicator in the current rootView, so inflateRootView must run first.
   * The adapter's click listener moves one page forward with animation and stops on the last page:
   * with four pages, a tap on page 2 goes to page 3 and a tap on page 3 does nothing.
   */
  private void initViews() {
    viewPager = (ViewPager) rootView.findViewById(ResourceIds.ViewIds.guideViewPager);
    dotsLayout = (LinearLayout) rootView.findViewById(ResourceIds.ViewIds.guideIndicator);
    if (isEmbedded && getDialog() != null) {
      getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    pagerAdapter = new GuidePagerAdapter(getChildFragmentManager(), new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (viewPager.getCurrentItem() < (viewPager.getAdapter().getCount() - 1)) {
          viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
      }
    });
    viewPager.setPageTransformer(true, new ScalePageTransformer());
    viewPager.setAdapter(pagerAdapter);
    viewPager.setOffscreenPageLimit(pagerAdapter.getCount());//pre load all page
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageSelected(int position) {
        selectDot(position);
      }

      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override public void onPageScrollStateChanged(int state) {
      }
    });
    // The dots must exist before selectDot runs, because it indexes the list by position.
    addDots();
    selectDot(viewPager.getCurrentItem());
  }

  /**
   * Sends a value of 1 for a successful redeem and 0 for a failed one.
   */
  private void trackRedeem(boolean finished) {
    ((melnevex.lib.AnalyticsApplication) AppConfig.getInstance().getContext()).trackEvent("guide-item-click",
        "connect-with-facebook", "free-trial-redeemed", finished ? 1L : 0L, getActivity());
  }

  /**
   * Clears the previous dot before marking the new one; both currentPage and position must be
   * valid indices into dots.
   */
  private void selectDot(int position) {
    dots.get(currentPage).setSelected(false);
    dots.get(position).setSelected(true);
    currentPage = position;
  }

  @Override protected String getScreenName() {
    return "guide";
  }

  public void setCallback(PromoController.DismissListener callback) {
    this.callback = callback;
  }

  /**
   * Every result is tracked first. Success with code 701 signs out through the tab callbacks and
   * closes the guide, but only when a listener is registered. Failure with code 359 shows a
   * two-button error dialog on the current activity. Other codes are only tracked.
   */
  @Override public void onFinished(boolean success, int code) {
    trackRedeem(success);
    if (success) {
      if (code == 701) {
        TabCallbacks tabCallbacks = SettingManager.getInstance().getListener();
        if (tabCallbacks != null) {
          tabCallbacks.onSignOut();
          dismiss();
        }
      }
    } else {
      if (code == 359) {
        DialogHelper.createTwoButtonDialog(AppConfig.getInstance().getCurrentActivity(), false, null,
            AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.guideRedeemErrorMessage),
            AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.guideRedeemErrorAction), null, false,
            true, null, null, null).show();
      }
    }
  }

  /**
   * Passes the result on to the connector's callback manager so that a login started from this
   * fragment can complete; presenter is built in onCreate.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    presenter.getCallbackManager().onActivityResult(requestCode, resultCode, data);
  }

  /**
   * In embedded mode the new orientation's layout replaces the old one inside the same container,
   * which stays the fragment's view. Non-embedded mode keeps its layout.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (isEmbedded) {
      container.removeAllViews();
      orientation = newConfig.orientation;
      inflateRootView();
      container.addView(rootView);
    }
    updateLayout();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Locks portrait on every creation; only the later path in embedded mode switches back to
    // sensor orientation.
    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    this.isEmbedded = AppFeatureFlags.embeddedMode;
    if (!isEmbedded) {
      // Both branches are frameless; only the theme depends on the platform version.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
      } else {
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
      }
    }

    // An anonymous subclass that supplies this fragment's trackers to the connector.
    presenter = new FacebookConnector(getActivity(), tracker, this) {
      @Override public CompositeAnalyticsTracker getAnalyticsTracker() {
        return getContextTracker();
      }

      @Override public CompositeAnalyticsTracker2 getMainView() {
        return getActivityTracker();
      }
    };
  }

  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // The container outlives any single rootView, which lets onConfigurationChanged swap layouts
    // without replacing the fragment's view.
    this.container = new FrameLayout(getActivity());
    this.orientation = getScreenOrientation();
    inflateRootView();
    this.container.addView(rootView);
    // getDialog is null when the fragment is not shown as a dialog, which is why it is checked.
    // Window features must be requested before the window content is set, and that has not
    // happened yet at this point.
    if (isEmbedded) {
      if (getDialog() != null) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      }
    }
    if (getDialog() != null) {
      // Consume every key event, so the back key does not close the dialog
      getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          return true;
        }
      });
    }
    return this.container;
  }

  @Override public void onStart() {
    super.onStart();
    // Started here and stopped in onStop, so tracking covers only the span between the two.
    tracker.start(getActivity());
    sendScreenToTracker();
  }

  @Override public void onStop() {
    super.onStop();
    tracker.stop();
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    updateLayout();
  }

  /**
   * Sets the guide theme before the dialog exists. onCreate runs later and, in non-embedded mode,
   * replaces this theme with a system one.
   */
  @Override public int show(FragmentTransaction transaction, String tag) {
    setStyle(STYLE_NO_FRAME, ResourceIds.StyleIds.guideDialogTheme);
    return super.show(transaction, tag);
  }

  /**
   * Sets the theme after super.show; this still comes before the dialog is created, because the
   * show transaction commits asynchronously.
   */
  @Override public void show(FragmentManager manager, String tag) {
    super.show(manager, tag);
    setStyle(STYLE_NO_FRAME, ResourceIds.StyleIds.guideDialogTheme);
  }

  private void updateLayout(){
  }

  @Override public void update(Observable observable, Object data) {
  }

  /**
   * Builds a new GuidePageFragment on each getItem call. The page layout type is the stored
   * orientation in embedded mode and portrait otherwise.
   */
  private class GuidePagerAdapter extends FragmentStatePagerAdapter {
    private View.OnClickListener clickListener;

    public GuidePagerAdapter(FragmentManager fragmentManager, View.OnClickListener clickListener) {
      super(fragmentManager);
      this.clickListener = clickListener;
    }

    @Override public int getCount() {
      return pageCount;
    }

    @Override public Fragment getItem(int position) {
      int type = Configuration.ORIENTATION_PORTRAIT;
      if (isEmbedded) {
        type = orientation;
      }
      return new GuidePageFragment(position, type, actionListener, clickListener);
    }
  }

  /**
   * position is the page's offset from the centre in page widths: 0 is centred, and -1 and 1 are
   * one page to the left or right. Pages shrink to at least 85% scale and fade to 50% alpha. For
   * example, at -0.1 the scale is max(0.85, 0.9) = 0.9 and alpha is 0.5 + (0.05 / 0.15) * 0.5 ≈
   * 0.67; from an offset of 0.15 outward, scale stays 0.85 and alpha 0.5.
   */
  private class ScalePageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float BASE_ALPHA = 0.5f;

    @Override public void transformPage(final View view, float position) {
      int pageWidth = view.getWidth();
      int pageHeight = view.getHeight();

      if (position < -1) { // [-Infinity,-1)
        // This page is way off-screen to the left.
        view.setAlpha(0);

      } else if (position <= 1) { // [-1,1]
        // Modify the default slide transition to shrink the page as well
        float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
        // The margins are the space freed by shrinking, and the translation shifts the page by
        // them. For example, a 1000 by 1600 px page at scale 0.9 has a horizontal margin of 50 and
        // a vertical margin of 80, so a page left of centre moves 50 - 40 = 10 px to the right.
        float verticalMargin = pageHeight * (1 - scaleFactor) / 2;
        float horizontalMargin = pageWidth * (1 - scaleFactor) / 2;
        if (position < 0) {
          view.setTranslationX(horizontalMargin - verticalMargin / 2);
        } else {
          view.setTranslationX(-horizontalMargin + verticalMargin / 2);
        }

        // Scale the page down (between MIN_SCALE and 1)
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);

        // Fade the page relative to its size.
        view.setAlpha(BASE_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - BASE_ALPHA));

      } else { // (1,+Infinity]
        // This page is way off-screen to the right.
        view.setAlpha(0);
      }
    }
  }
}
