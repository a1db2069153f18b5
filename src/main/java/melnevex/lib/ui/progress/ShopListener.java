/*
 * Shop navigation callbacks: show a named shop view, go back, search, open, close, select an
 * issue, follow a URL and reload.
 */
package melnevex.lib.ui.progress;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.type.ShopViewName;

public interface ShopListener {

    void showShopView(ShopViewName shopViewName);

    void onBack();
    void onSearch(String criteria);

    void onClose();
    void onOpen();

    void onIssueSelected(MagazineIssueInfo issueInfo);

    void onUrl(String URL);

    void onReload();
}
