package melnevex.libv3.library.action;

import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.feature.FeatureItem;

public interface FeatureActionListener {

    void onViewAttached(FeatureItem featureItem);

    void onShareLink(FeatureItem featureItem, String shareLink);

    void onRefresh(FeatureItem currentPage);

    void onWishChecked(FeatureItem currentPage, ActionMenu actionMenu);

    void onBack(FeatureItem page);

    void onLoadMore(FeatureItem page);

    void onResume(FeatureItem featureItem);

    void onPause(FeatureItem featureItem);

    void onWidgetAction(FeatureItem currentPage, String extra, WidgetInfoServiceV4 widget, int position);

    void onLinkOpened(FeatureItem currentPage, String shareLink);

    void onTrackEvent(String screenName, String category, String action, int position);

    void onDestroy(FeatureItem tab);

    void onCreate(FeatureItem tab);

    void onPreview(FeatureItem tab);

    void onSelect(FeatureItem tab);

    void onPageSelected(FeatureItem tab, int fragmentIndex);
}
