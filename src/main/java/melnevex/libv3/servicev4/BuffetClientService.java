/*
 * Provides one process-wide set of buffet API clients through the enum singleton INSTANCE. It
 * matches the a-la-carte holder except that the shop client is a BuffetShopService.
 */
package melnevex.libv3.servicev4;

import melnevex.libv3.servicev4.price.PriceService;
import melnevex.libv3.servicev4.purchase.PurchaseOptionsService;
import melnevex.libv3.servicev4.shop.BuffetShopService;

/**
 * Usage :: BuffetClientService.INSTANCE
 */

public enum BuffetClientService {

    INSTANCE;

    private PurchaseOptionsService mPurchaseOptionsApi;
    private BuffetShopService mShopApi;
    private PriceService mPriceApi;

    BuffetClientService() {
        mPurchaseOptionsApi = new PurchaseOptionsService();
        mShopApi = new BuffetShopService();
        mPriceApi = new PriceService();
    }

    public PriceService getPriceApi() {
        if (mPriceApi == null) {
            mPriceApi = new PriceService();
        }
        return mPriceApi;
    }

    public PurchaseOptionsService getPurchaseApi() {
        if (mPurchaseOptionsApi == null) {
            mPurchaseOptionsApi = new PurchaseOptionsService();
        }
        return mPurchaseOptionsApi;
    }

    /**
     * Returns the shared shop client, creating one only if the field is null, so callers receive a
     * BuffetShopService rather than a ShopService.
     */
    public BuffetShopService getShopApi() {
        if (mShopApi == null) {
            mShopApi = new BuffetShopService();
        }
        return mShopApi;
    }
}
