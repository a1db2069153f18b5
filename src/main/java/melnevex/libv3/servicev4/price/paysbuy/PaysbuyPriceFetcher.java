/*
 * Fills in price text and price on a list of shop items from one batched price request, with a
 * bundle lookup for items that get no price. Callers chain with(spiceManager).init(items,
 * callback).start(), and start() hands the stored list and callback to bindRealPrice. Prices are
 * matched by each item's payment product id against the product codes in the response, and the
 * ShopItem objects are changed in place. The callback fires once when the batch has been applied,
 * even after a failed request, and again for each bundle lookup that returns a parent code.
 */
package melnevex.libv3.servicev4.price.paysbuy;

import android.text.TextUtils;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import common.concurrent.task.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.price.PriceService;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchRequestInfo;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchResponseInfo;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchResponseResult;
import melnevex.libv3.servicev4.shop.ShopService;
import melnevex.libv3.servicev4.shop.checker.parentcodevalue.BundleCheckerRequest;
import melnevex.libv3.servicev4.shop.checker.parentcodevalue.json.BundleCheckerJson;
import melnevex.libv3.shop.item.ShopItem;

public class PaysbuyPriceFetcher {

    /**
     * Product-type codes sent with each item; toPaysbuyRequestInfo chooses one per content type.
     */
    private String producttype_subscription = "subscribe";
    private String producttype_book = "book";
    private String producttype_audio = "audio";
    private String producttype_skilllane = "skilllane";

    /**
     * Executes both the price requests and the bundle requests; it is supplied by the caller and
     * is not started or stopped here.
     */
    private SpiceManager mSpiceManager;

    private List<ShopItem> mNoPriceFeatureItemInfo;
    private BackgroundTask.ResultCallback<Void> mOnfinishBinding;

    private ShopService shopApi;
    private PriceService priceApi;

    /**
     * Private so that instances come from with(); the shop and price clients are the shared
     * a-la-carte ones.
     */
    private PaysbuyPriceFetcher(SpiceManager spiceService) {
        shopApi = AlacarteClientService.INSTANCE.getShopApi();
        priceApi = AlacarteClientService.INSTANCE.getPriceApi();

        mSpiceManager = spiceService;
    }

    private void bindRealPrice(final List<ShopItem> datas,
                               final BackgroundTask.ResultCallback<Void> onfinishBinding) {
        getPriceInfo(datas, new BackgroundTask.ResultCallback<androidx.collection.ArrayMap<String, PaysbuyPriceFetchResponseInfo>>() {
            @Override
            public void onResult(androidx.collection.ArrayMap<String, PaysbuyPriceFetchResponseInfo> result) {
                for (ShopItem book : datas) {
                    // A missing entry covers items left out of the request, codes absent from the
                    // response, and every item after a failed request, since the map is then
                    // empty.
                    PaysbuyPriceFetchResponseInfo priceItem = result.get(book.getPaymentProductId());
                    if (priceItem == null) {
                        // No price returned: the item may belong to a bundle
                        book.setPriceText("Coming soon");
                        requestParentCode(onfinishBinding, book);
                    } else {
                        book.setPriceText(priceItem.getPriceText());
                        book.setPrice(priceItem.getPrice());
                    }
                }
                // Runs right after the loop, while bundle lookups started above may still be
                // pending; their results arrive later and trigger the callback again.
                onfinishBinding.onResult(null);
            }
        });
    }

    private void getPriceInfo(List<ShopItem> dataSource,
                              final BackgroundTask.ResultCallback<androidx.collection.ArrayMap<String, PaysbuyPriceFetchResponseInfo>> resultAction) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<PaysbuyPriceFetchResponseResult> request =
                priceApi.requestItemsPrice(toPaysbuyRequestInfo(dataSource),
                        StorageHelper.folderName,
                        UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
        // On failure an empty price map is reported, so the caller's callback still fires for this batch.
        mSpiceManager.execute(request, new RequestListener<PaysbuyPriceFetchResponseResult>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                resultAction.onResult(new androidx.collection.ArrayMap<String, PaysbuyPriceFetchResponseInfo>());
            }

            @Override
            public void onRequestSuccess(PaysbuyPriceFetchResponseResult priceResult) {
                androidx.collection.ArrayMap<String, PaysbuyPriceFetchResponseInfo> priceItems = new androidx.collection.ArrayMap<>();
                for (PaysbuyPriceFetchResponseInfo priceItem : priceResult.getData().getItems()) {
                    // A repeated product code keeps the last entry.
                    priceItems.put(priceItem.getProductCode(), priceItem);
                }
                resultAction.onResult(priceItems);
            }
        });
    }

    private void requestParentCode(final BackgroundTask.ResultCallback<Void> onfinishBinding,
                                   final ShopItem itemInfo) {
        BundleCheckerRequest request = shopApi.requestBundleParentCode(StorageHelper.folderName,
                itemInfo.getIssueCode(),
                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
        mSpiceManager.execute(request, new RequestListener<BundleCheckerJson>() {
            // A failed lookup is ignored: the item keeps Coming soon and no callback is made for
            // it.
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(BundleCheckerJson result) {
                // Only a non-empty parent code updates the item and triggers the callback;
                // otherwise the item stays as bindRealPrice left it.
                if (result != null && result.getData() != null && !TextUtils.isEmpty(
                        result.getData().getValue())) {
                    itemInfo.setParentCode(result.getData().getValue());
                    itemInfo.setPriceText(
                            AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.bundle_price_text));
                    onfinishBinding.onResult(null);
                }
            }
        });
    }

    private List<PaysbuyPriceFetchRequestInfo> toPaysbuyRequestInfo(List<ShopItem> dataSource) {
        List<PaysbuyPriceFetchRequestInfo> priceRequest = new ArrayList<PaysbuyPriceFetchRequestInfo>();

        for (ShopItem shopItem : dataSource) {
            ContentType validContentType = shopItem.getContentType();
            // NONE items are left out of the request, so they always get Coming soon and a bundle
            // lookup. For example, an AUDIO item and a NONE item produce a single request entry of
            // type audio.
            if (validContentType == ContentType.NONE) {
                // do nothing
            } else if (validContentType == ContentType.AUDIO) {
                priceRequest.add(new PaysbuyPriceFetchRequestInfo(shopItem.getPaymentProductId(), producttype_audio,
                        shopItem.getPaymentMethodCode()));
            } else if (validContentType == ContentType.SKILLLANE) {
                priceRequest.add(new PaysbuyPriceFetchRequestInfo(shopItem.getPaymentProductId(), producttype_skilllane,
                        shopItem.getPaymentMethodCode()));
            } else {
                // Every content type other than NONE, AUDIO and SKILLLANE is sent as book.
                priceRequest.add(new PaysbuyPriceFetchRequestInfo(shopItem.getPaymentProductId(), producttype_book,
                        shopItem.getPaymentMethodCode()));
            }
        }
        return priceRequest;
    }

    public static PaysbuyPriceFetcher with(SpiceManager service) {
        return new PaysbuyPriceFetcher(service);
    }

    /**
     * Only stores the list and callback; start() uses them, so init must be called first.
     */
    public PaysbuyPriceFetcher init(List<ShopItem> gData, BackgroundTask.ResultCallback<Void> onfinishBinding) {
        mNoPriceFeatureItemInfo = gData;
        mOnfinishBinding = onfinishBinding;
        return this;
    }

    public PaysbuyPriceFetcher start() {
        bindRealPrice(mNoPriceFeatureItemInfo, mOnfinishBinding);
        return this;
    }
}
