/*
 * Declares navigation callbacks that mirror the eight open methods of BookActionListener, from
 * onOpenBook to onOpenSearch, with the same parameter types. Interleaved with them are feature
 * lifecycle events, each passed a FeatureItem. Feature widget selection here takes a
 * WidgetInfoServiceV4 rather than a WidgetInfo.
 */
package melnevex.libv3.listener;

import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.feature.FeatureItem;

public interface ShopNavigationListener {
    void onOpenBook(String value, ActionMenu action);

    void onOpenMagazine(String value, ActionMenu action);

    void onOpenUrl(String value, String title);

    void onOpenItemAt(String value, ActionMenu action, int index);

    void onOpenIssue(String value);

    void onFeatureShown(FeatureItem item);

    void onOpenAuthor(String value);

    void onFeatureHidden(FeatureItem item);

    void onFeatureWidgetSelected(FeatureItem item, String title, WidgetInfoServiceV4 widget, int position);

    void onFeatureItemSelected(FeatureItem item, String value);

    void onOpenCategory(String value);

    void onFeatureScrolled(FeatureItem item);

    void onFeatureRefreshed(FeatureItem item);

    void onOpenSearch(String value);

    void onFeatureDismissed(FeatureItem item);
}
