/*
 * Pairs a passive View2, which only shows or hides progress, menus, item lists and messages, with
 * a Presenter that fetches menus and pages of items by URL and pushes the results back through
 * View2.
 */
package melnevex.libv3.topchart;

import java.util.List;

import melnevex.libv3.shop.item.ShopItem;
import melnevex.libv3.menu.tree.MenuNode;

public interface TopchartContract {


    interface View2 {

        void hidePaymentProgress();

        void showRefreshing();

        void hideCategoryProgress();

        void showPaymentMenu(List<MenuNode> menus);

        void showCategoryMenu(List<MenuNode> menus);

        void showPaymentProgress();

        /**
         * Adds to the items already shown, whereas showWidgets replaces them.
         */
        void appendWidgets(List<ShopItem> widgets);

        void showMessage(String message);

        void showWidgets(List<ShopItem> widgets);

        void hideRefreshing();

        void showCategoryProgress();

    }

    interface Presenter {

        void reloadWidgets(String url);

        void onCategorySelected(String url);

        void onPaymentSelected(String url);

        void loadWidgets(String url, int start, int limit);

        void loadPaymentMenu(String url);

        void loadCategoryMenu();

    }

}
