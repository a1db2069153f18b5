/*
 * Declares navigation and state callbacks, and most methods take one string value. onOpenDetail
 * also takes an action string, onOpenWithTitle takes a title, onToggleSave takes a boolean plus an
 * action string, and onBack and onClose take nothing.
 */
package melnevex.libv3.listener;

public interface ContentActionListener {
    void onOpenDetail(String value, String action);
    void onOpenWithTitle(String value, String title);
    void onToggleSave(boolean saved, String action);

    void onOpenProfile(String value);
    void onOpenReader(String value);
    void onOpenPlayer(String value);
    void onOpenCart(String value);
    void onOpenOrders(String value);
    void onOpenWallet(String value);
    void onOpenHistory(String value);
    void onOpenFavorite(String value);
    void onOpenSettings(String value);
    void onOpenLink(String value);
    void onOpenComment(String value);
    void onOpenRating(String value);
    void onOpenCategoryList(String value);
    void onOpenSeries(String value);

    void onBack();
    void onClose();
}
