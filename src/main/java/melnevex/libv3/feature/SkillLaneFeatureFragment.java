/*
 * Supplies the SkillLane course tab. Both feeds come from the same shop API call: false selects
 * the primary feed and true the secondary one. The base fragment picks between them through
 * loadPrimaryFeedIfEmpty or loadSecondaryFeedIfEmpty. The content type is not ARTICLE, so results
 * go to a horizontal view, which this class builds as a CoursesOnlineHorizontalMainView. It adds
 * no onStart of its own, so nothing in this class starts a load.
 */
package melnevex.libv3.feature;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.libv3.feature.base.BaseFeatureFragment;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;
import melnevex.libv3.ui.v4.feature.collectionview.HorizontalMainViewServiceV4;
import melnevex.libv3.verticalhorizontallistview.CoursesOnlineHorizontalMainView;

public class SkillLaneFeatureFragment extends BaseFeatureFragment {

  @Override
  protected SpringAndroidSpiceRequest<WidgetRequestResultServiceV4> requestFeed() {
    return AlacarteClientService.INSTANCE.getShopApi().requestSkillLaneFeature(false);
  }

  @Override
  protected SpringAndroidSpiceRequest<WidgetRequestResultServiceV4> requestSecondaryFeed() {
    return AlacarteClientService.INSTANCE.getShopApi().requestSkillLaneFeature(true);
  }

  @Override
  public ContentType getContentType() {
    return ContentType.SKILLLANE;
  }

  @Override
  protected String getScreenName() {
    // A null screen name goes back to the analytics base class as it is, and this class never
    // calls sendGoogleAnalyticsScreen itself.
    return null;
  }

  @Override
  public String getTabTitle() {
    return "CoursesOnline Featured";
  }

  public static SkillLaneFeatureFragment newInstance() {
    return new SkillLaneFeatureFragment();
  }

  /**
   * The base onCreateView calls this only while its horizontalView is still null, then attaches
   * its item select listener to the returned view.
   */
  @Override
  protected HorizontalMainViewServiceV4 createHorizontalView(final FragmentActivity activity, final SpiceManager spiceManager, int loadType, RefreshCallback callback) {
    return new CoursesOnlineHorizontalMainView(activity, spiceManager, loadType, callback);
  }
}
