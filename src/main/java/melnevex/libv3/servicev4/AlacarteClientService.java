/*
 * Provides one process-wide set of a-la-carte API clients through the enum singleton INSTANCE: a
 * purchase-options client, a shop client and a price client, all created in the enum constructor.
 */
package melnevex.libv3.servicev4;

import melnevex.libv3.servicev4.price.PriceService;
import melnevex.libv3.servicev4.purchase.PurchaseOptionsService;
import melnevex.libv3.servicev4.shop.ShopService;

/**
 * Usage :: AlacarteClientService.INSTANCE
 */

public enum AlacarteClientService {

    INSTANCE;

    private PurchaseOptionsService mPurchaseOptionsApi;
    private ShopService mShopApi;
    private PriceService mPriceApi;

    AlacarteClientService() {
        mPurchaseOptionsApi = new PurchaseOptionsService();
        mShopApi = new ShopService();
        mPriceApi = new PriceService();
    }

    /**
     * Each getter returns the shared client and builds a new one only if its field is null.
     */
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

    public ShopService getShopApi() {
        if (mShopApi == null) {
            mShopApi = new ShopService();
        }
        return mShopApi;
    }
}
