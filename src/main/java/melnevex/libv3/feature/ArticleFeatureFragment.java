/*
 * Supplies the article tab of the feature screen. The base class calls requestFeed for the article
 * feature widgets, and because the content type is ARTICLE it shows them in its article list view.
 * On start this class sends the screen event, turns on FragmentTabs debug mode and loads the
 * primary feed, but only if nothing has been loaded yet.
 */
package melnevex.libv3.feature;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.feature.base.BaseFeatureFragment;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;

public class ArticleFeatureFragment extends BaseFeatureFragment {

  @Override
  protected SpringAndroidSpiceRequest<WidgetRequestResultServiceV4> requestFeed() {
    return AlacarteClientService.INSTANCE.getShopApi().requestArticleFeature();
  }

  @Override
  protected SpringAndroidSpiceRequest<WidgetRequestResultServiceV4> requestSecondaryFeed() {
    // No secondary feed exists for articles, and this class only calls loadPrimaryFeedIfEmpty, so
    // this request is not asked for from here.
    return null;
  }

  @Override
  public ContentType getContentType() {
    return ContentType.ARTICLE;
  }

  @Override
  protected String getScreenName() {
    return "article";
  }

  @Override
  public String getTabTitle() {
    return "Article Tab";
  }

  @Override
  public void onStart() {
    super.onStart();

    // This runs after super.onStart has started the spice manager, which the feed load below
    // needs.
    sendGoogleAnalyticsScreen();
    FragmentTabs.setDebugEnabled(true);

    loadPrimaryFeedIfEmpty();
  }

  public static ArticleFeatureFragment newInstance() {
    return new ArticleFeatureFragment();
  }
}
