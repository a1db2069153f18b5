/*
 * Loads top-chart data in a chain and pushes it to a View2: first the category menu, then the
 * payment menu for a category URL, then pages of items for a payment URL. Each successful menu
 * response at once loads the data for its first entry, so the screen fills without any selection.
 * currentUrl records the URL of the latest item request, which the view reads to page further and
 * to refresh. A start of 0 replaces the shown items while a later offset appends, and an empty or
 * failed page sends an empty list the same way.
 */
package melnevex.libv3.topchart;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import common.util.collection.CollectionUtils;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.libv3.shop.item.ShopItem;
import melnevex.libv3.shop.item.TopchartItem;
import melnevex.libv3.menu.tree.MenuNode;
import melnevex.libv3.menu.tree.TopchartMenuNode;
import melnevex.libv3.servicev4.shop.ShopService;
import melnevex.libv3.servicev4.shop.topchart.TopchartCategoriesMenuRequestResult;
import melnevex.libv3.servicev4.shop.topchart.TopchartPaymentMenuData;
import melnevex.libv3.servicev4.shop.topchart.TopchartPaymentMenuRequestResult;
import melnevex.libv3.servicev4.shop.topchart.TopchartWidgetJson;

public class TopchartPresenter implements TopchartContract.Presenter {


    /**
     * Empty until the first loadWidgets call; the fragment reads empty as nothing loaded yet and
     * restarts from the category menu.
     */
    private String currentUrl = "";

    private JsonErrorSpiceRequest spiceManager;
    private TopchartContract.View2 view;
    private ShopService shopService;
    private ContentType contentType;
    private int menuType;

    public TopchartPresenter(TopchartContract.View2 view, JsonErrorSpiceRequest spiceManager, ContentType contentType, ShopService shopService,int menuType) {

        this.view = view;
        this.shopService = shopService;
        this.spiceManager = spiceManager;
        this.contentType = contentType;
        this.menuType=menuType;

    }

    /**
     * Reloads from offset 0 with the page size of 20 that the fragment's pagination also uses.
     */
    @Override
    public void reloadWidgets(String url) {
        loadWidgets(url, 0, 20);
    }

    /**
     * Choosing a category only fetches its payment menu; the payment callback then loads items for
     * that menu's first entry.
     */
    @Override
    public void onCategorySelected(String url) {
        loadPaymentMenu(url);
    }

    @Override
    public void onPaymentSelected(String url) {
        loadWidgets(url, 0, 20);
    }

    @Override
    public void loadWidgets(final String url, final int start, final int limit) {

        // Set before the request runs, so later page requests use this URL even if this load
        // fails.
        this.currentUrl = url;

        view.showRefreshing();

        final BaseRestRequest request = shopService.requestTopchartWidgetInfo(url, start, limit);

        spiceManager.execute(request, new RequestListener<TopchartWidgetJson>() {
            @Override
            public void onRequestSuccess(TopchartWidgetJson result) {

                view.hideRefreshing();

                // A missing or empty page shows a message and is still forwarded as an empty list,
                // so a first page clears the grid and a later page marks the end of the list in
                // the view.
                if (result == null || result.getData() == null || CollectionUtils.isNullOrEmpty(result.getData().getWidgets())) {

                    view.showMessage("widgets is empty");

                    if (start == 0) {

                        view.showWidgets(new ArrayList<ShopItem>());

                    } else {

                        view.appendWidgets(new ArrayList<ShopItem>());

                    }

                    return;

                }

                List<ShopItem> items = new ArrayList<>();
                // Each widget becomes a TopchartItem carrying this presenter's content type.
                for (TopchartWidgetJson.TopchartWidgetListInfo.TopchartWidgetInfo widget : result.getData().getWidgets()) {
                    items.add(new TopchartItem(widget,contentType));
                }

                if (start == 0) {

                    view.showWidgets(items);

                } else {

                    view.appendWidgets(items);

                }

            }

            // Failures send the same empty list as an empty response, but show no message.
            @Override
            public void onRequestFailure(SpiceException spiceException) {

                view.hideRefreshing();

                if (start == 0) {

                    view.showWidgets(new ArrayList<ShopItem>());

                } else {

                    view.appendWidgets(new ArrayList<ShopItem>());

                }

            }
        });

    }

    @Override
    public void loadPaymentMenu(String url) {

        view.showPaymentProgress();

        final BaseRestRequest request = shopService.requestTopchartMenuInfo(url);
        spiceManager.execute(request, paymentMenuCallback);

    }

    @Override
    public void loadCategoryMenu() {

        view.showCategoryProgress();

        // Asks for up to 200 category entries from offset 0 for this content type and menu type.
        spiceManager.execute(shopService.requestTopchartMenu(contentType, 0, 200,menuType), categoryMenuCallback);

    }


    /**
     * On success, starts loading the first category's payment menu, then turns every entry into a
     * TopchartMenuNode and shows them. A missing or empty response shows a message and leaves the
     * category menu unchanged; a failure only hides the progress.
     */
    public  RequestListener<TopchartCategoriesMenuRequestResult> categoryMenuCallback = new RequestListener<TopchartCategoriesMenuRequestResult>() {
        @Override
        public void onRequestSuccess(TopchartCategoriesMenuRequestResult result) {

            view.hideCategoryProgress();

            if (result == null || result.getData() == null
                    || result.getData().getWidgets() == null
                    || result.getData().getWidgets().isEmpty()) {

                view.showMessage("menu is empty");
                return;

            }

            // Default load
            loadPaymentMenu(result.getData().getWidgets().get(0).getLinkUrl());

            List<MenuNode> menuNodes = new ArrayList<>();

            for (TopchartPaymentMenuData menuWidget : result.getData().getWidgets()) {

                menuNodes.add(new TopchartMenuNode(menuWidget));

            }

            view.showCategoryMenu(menuNodes);


        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            view.hideCategoryProgress();
        }
    };

    /**
     * On success, loads the first 20 items for the first payment entry and shows all entries as
     * menu nodes. An empty response or a failure passes an empty list, which the fragment ignores,
     * so the previous payment menu stays; only the empty response shows a message.
     */
    public  RequestListener<TopchartPaymentMenuRequestResult> paymentMenuCallback = new RequestListener<TopchartPaymentMenuRequestResult>() {
        @Override
        public void onRequestSuccess(TopchartPaymentMenuRequestResult result) {

            view.hidePaymentProgress();

            if (result == null || result.getData() == null
                    || result.getData().getWidgets() == null
                    || result.getData().getWidgets().isEmpty()) {

                view.showPaymentMenu(new ArrayList<MenuNode>());
                view.showMessage("menu is empty");
                return;

            }

            // Default load
            loadWidgets(result.getData().getWidgets().get(0).getLinkUrl(), 0, 20);

            List<MenuNode> menuNodes = new ArrayList<>();

            for (TopchartPaymentMenuData menuWidget : result.getData().getWidgets()) {

                menuNodes.add(new TopchartMenuNode(menuWidget));

            }

            view.showPaymentMenu(menuNodes);

        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            view.hidePaymentProgress();
            view.showPaymentMenu(new ArrayList<MenuNode>());
        }
    };

    public String getCurrentUrl() {
        return currentUrl;
    }

}
