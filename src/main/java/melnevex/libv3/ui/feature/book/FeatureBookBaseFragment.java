/*
 * Holds the state shared by feature-book fragments: a RoboSpice SpiceManager started and stopped
 * with the fragment, and the id of the last widget requested, which reload replays.
 */
package melnevex.libv3.ui.feature.book;

import android.text.TextUtils;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import melnevex.lib.analytic.BaseAnalyticsFragment;

public abstract class FeatureBookBaseFragment extends BaseAnalyticsFragment {

  protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
  protected String widgetId;

  public abstract void loadFreeBooks();

  public abstract void loadFeatureBooks();

  /**
   * Does nothing until requestWidget has stored a non-empty id; a subclass's override of
   * requestWidget is the one called here.
   */
  public void reload() {
    if (!TextUtils.isEmpty(widgetId)) {
      requestWidget(widgetId);
    }
  }

  protected void requestWidget(String pId) {
    widgetId = pId;
  }

  @Override public void onStart() {
    super.onStart();
    spiceManager.start(getContext());
  }

  @Override public void onStop() {
    super.onStop();
    if (spiceManager.isStarted()) {
      spiceManager.shouldStop();
    }
  }
}
