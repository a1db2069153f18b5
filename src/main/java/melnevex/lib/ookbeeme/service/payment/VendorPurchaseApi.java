package melnevex.lib.ookbeeme.service.payment;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.app.AppConfig;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.account2.SubscriptionRequest;
import melnevex.lib.ookbeeme.service.account2.VendorPurchaseResponse;

/**
 * Sends Google Play purchase receipts (purchase data and signature) to the payment center, which
 * checks them and grants the item or subscription. Only the server's answer decides.
 */
public class VendorPurchaseApi {

    private static String baseUrl() {
        return ServiceUrls.getPaymentCenterUrl() + "payment/vendor/googleplay/";
    }

    private static <T> SpringAndroidSpiceRequest<T> post(final Class<T> type, String url, final Map<String, Object> params) {
        AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        return new AuthorizedRequest<T>(type, url, authorizeInfo) {
            @Override
            public T loadDataFromNetwork() throws Exception {
                return getAuthorRest().postForObject(getUrl(), params, type);
            }
        };
    }

    private static Map<String, Object> receipt(String purchaseData, String signature) {
        Map<String, Object> params = new HashMap<>();
        params.put("appCode", AppConfig.getInstance().getAppCode());
        params.put("purchaseData", purchaseData);
        params.put("signature", signature);
        return params;
    }

    public SpringAndroidSpiceRequest<VendorPurchaseResponse> submitVendorPurchase(String purchaseData, String signature, String type) {
        Map<String, Object> params = receipt(purchaseData, signature);
        params.put("type", type);
        return post(VendorPurchaseResponse.class, baseUrl() + "purchase", params);
    }

    public SpringAndroidSpiceRequest<VendorPurchaseResponse> submitVendorPurchaseWithProduct(String purchaseData, String signature, String type, String reference, String productCode) {
        Map<String, Object> params = receipt(purchaseData, signature);
        params.put("type", type);
        params.put("reference", reference);
        params.put("productCode", productCode);
        return post(VendorPurchaseResponse.class, baseUrl() + "purchase/product", params);
    }

    public SpringAndroidSpiceRequest<SubscriptionRequest> verifyPurchase(String purchaseData, String signature, String type) {
        Map<String, Object> params = receipt(purchaseData, signature);
        params.put("type", type);
        return post(SubscriptionRequest.class, baseUrl() + "verify", params);
    }

    public SpringAndroidSpiceRequest<SubscriptionRequest> verifySubscription(String userId, String purchaseData, String signature) {
        Map<String, Object> params = receipt(purchaseData, signature);
        params.put("userId", userId);
        return post(SubscriptionRequest.class, baseUrl() + "verify/subscription", params);
    }
}
