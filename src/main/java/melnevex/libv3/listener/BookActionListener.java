/*
 * Declares the shop navigation events a screen can raise, and most of them take a link string.
 * ContentActionHandler in this document implements every one of them. Three methods also pass an
 * ActionMenu, two pass WidgetInfo objects with a title, and two carry an item position.
 */
package melnevex.libv3.listener;

import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.libv3.service.shop.WidgetInfo;

public interface BookActionListener {
    void onOpenBook(String value, ActionMenu action);
    void onOpenMagazine(String value, ActionMenu action);
    void onOpenUrl(String value, String title);
    void onOpenItemAt(String value, ActionMenu action, int position);
    void onOpenIssue(String value);
    void onOpenAuthor(String value);
    void onOpenCategory(String value);
    void onOpenSearch(String value);
    void onOpenWidget(WidgetInfo widget, String title);

    void onOpenPromotion(String value);

    void onOpenCollection(String value);

    void onOpenBanner(String value);

    /**
     * In ContentActionHandler the first WidgetInfo supplies the link, item code and id, and the
     * third parameter supplies the sub-widget list.
     */
    void onOpenFeatureWidget(WidgetInfo widget, String title, WidgetInfo widgetInfo, int position);

    void onOpenNews(String value);

    void onOpenHome(String value);
}
