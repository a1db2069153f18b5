/*
 * Builds RoboSpice requests for product prices and discount checks. Each method derives a URL by
 * appending fixed path segments to a base service URL and returns an unexecuted request. The
 * caller must run that request through a SpiceManager to get the typed result.
 */
package melnevex.libv3.servicev4.price;

import android.net.Uri;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.List;

import melnevex.lib.download.ServiceUrls;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchRequestInfo;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchResponseResult;
import melnevex.libv3.servicev4.price.paysbuy.request.PaysbuyPriceRequest;
import melnevex.libv3.servicev4.purchase.model.discount.DiscountPurchaseItemInfo;
import melnevex.libv3.servicev4.purchase.request.discount.DiscountPaymentRequest;
import melnevex.libv3.servicev4.purchase.request.discount.DiscountPaymentRespondResult;

public class PriceService {

    public SpringAndroidSpiceRequest<PaysbuyPriceFetchResponseResult> requestItemsPrice(List<PaysbuyPriceFetchRequestInfo> list,
                                                                  String app, String user) {
        // Targets the payment-center base plus payment/products/price/request; app, user and the
        // item list go into the request object, not the path.
        String url = Uri.parse(ServiceUrls.getPaymentCenterServiceUrl())
                .buildUpon()
                .appendPath("payment")
                .appendPath("products")
                .appendPath("price")
                .appendPath("request")
                .build()
                .toString();
        return new PaysbuyPriceRequest(url, app, user, list);
    }

    @Deprecated public SpringAndroidSpiceRequest<PaysbuyPriceFetchResponseResult> requestPaysbuyPrice(
            List<PaysbuyPriceFetchRequestInfo> list, String app, String user) {
        // Same request type as requestItemsPrice, but aimed at the Paysbuy base URL under
        // api/product/price.
        String url = Uri.parse(ServiceUrls.getPaysbuyUrl())
                .buildUpon()
                .appendPath("api")
                .appendPath("product")
                .appendPath("price")
                .build()
                .toString();
        return new PaysbuyPriceRequest(url, app, user, list);
    }

    public SpringAndroidSpiceRequest<DiscountPaymentRespondResult> requestPriceDiscount(String app, String user,
                                                                  List<String> coupon,
                                                                  List<DiscountPurchaseItemInfo> items,
                                                                  float totalAmount) {
        // Here app and user become path segments, which Uri.Builder.appendPath encodes; app is
        // also passed to the request, while user appears only in the URL.
        String url = Uri.parse(ServiceUrls.getPaymentCenterServiceUrl())
                .buildUpon()
                .appendPath("promotion")
                .appendPath("vendor")
                .appendPath("melnevex")
                .appendPath("app")
                .appendPath(app)
                .appendPath("user")
                .appendPath(user)
                .appendPath("discount")
                .appendPath("validate")
                .build()
                .toString();
        // totalAmount is passed through unchanged along with the coupon codes and items.
        return new DiscountPaymentRequest(url, app, coupon, items, totalAmount);
    }
}
