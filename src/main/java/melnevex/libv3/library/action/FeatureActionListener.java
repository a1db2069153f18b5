/*
 * Declares the callbacks through which a feature item hands user actions to its implementer:
 * sample, links, issue detail, purchase options, sharing, library reading, wishlist changes,
 * widget and deep-link events. Every method takes the FeatureItem involved except handleDeepLink,
 * which gets screen, category and action strings plus a position.
 */
package melnevex.libv3.library.action;

import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.feature.FeatureItem;

public interface FeatureActionListener {

    void openSample(FeatureItem featureItem);

    void openLink(FeatureItem featureItem, String title);

    void showIssueDetail(FeatureItem featureItem);

    void checkWishStatus(FeatureItem featureItem, ActionMenu actionMenu);

    void showPurchaseOptions(FeatureItem featureItem);

    void shareByEmail(FeatureItem featureItem);

    void readFromLibrary(FeatureItem featureItem);

    void shareByFacebook(FeatureItem featureItem);

    /**
     * Besides the item, it receives a free-form extra string, the widget model and the position.
     */
    void onWidgetAction(FeatureItem featureItem, String extra, WidgetInfoServiceV4 widget, int position);

    void onLinkOpened(FeatureItem featureItem, String link);

    void handleDeepLink(String screenName, String category, String action, int position);

    void shareBySms(FeatureItem featureItem);

    void shareByTwitter(FeatureItem featureItem);

    void removeFromWishList(FeatureItem featureItem);

    void shareByLine(FeatureItem featureItem);

    void addToWishList(FeatureItem featureItem, int fragmentIndex);
}
