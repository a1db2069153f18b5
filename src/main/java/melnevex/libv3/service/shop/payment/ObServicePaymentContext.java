package melnevex.libv3.service.shop.payment;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

/**
 * Builds the payment requests of every payment channel (Omise, MPay, 123, AirPay, PayPlus, iPay,
 * the SMART carrier billing and the shopping-cart payments of the payment center). Each request
 * starts a payment for the given items; the reply carries the URL the user continues at.
 */
public class ObServicePaymentContext {
    private static final String CART_TAG = "shopping_cart";

    private static ObServicePaymentContext instance;

    public static synchronized ObServicePaymentContext getInstance() {
        if (instance == null) {
            instance = new ObServicePaymentContext();
        }
        return instance;
    }

    /**
     * Posts the payment as appCode, amount, redirect URL, items (code, productType and Unit, as
     * strings) and discount codes, with the user's access token.
     */
    private static <T> SpringAndroidSpiceRequest<T> payment(final Class<T> type, String url, String appCode, String token,
                                                             String redirectUrl, String amount, List<PayItemInfo> items,
                                                             List<String> discountCodes) {
        final Map<String, Object> params = new HashMap<>();
        params.put("appCode", appCode);
        params.put("amount", amount);
        params.put("redirectUrl", redirectUrl);
        params.put("items", toItems(items));
        params.put("discountCodes", discountCodes == null ? new ArrayList<String>() : discountCodes);
        BaseRestRequest<T> request = new BaseRestRequest<T>(url, type, appCode) {
            @Override
            public T loadDataFromNetwork() throws Exception {
                return getCustomHeaderRest().postForObject(getUrl(), params, type);
            }
        };
        request.setAuthorzieToken(token);
        request.setTokenVersion(BaseRestRequest.TOKEN_VERSION_2);
        return request;
    }

    private static List<Map<String, String>> toItems(List<PayItemInfo> items) {
        List<Map<String, String>> result = new ArrayList<>();
        if (items != null) {
            for (PayItemInfo item : items) {
                Map<String, String> map = new HashMap<>();
                map.put("code", item.getPurchaseCode());
                map.put("productType", String.valueOf(item.getProductType()));
                map.put("Unit", String.valueOf(item.getIssueCount()));
                result.add(map);
            }
        }
        return result;
    }

    private static String userPaymentUrl(String base, String appCode, String userId) {
        return base + "payment/app/" + appCode + "/user/" + userId + "/";
    }

    // Omise

    public SpringAndroidSpiceRequest<OMISEPaymentCore> requestLocalPaymentOMISE(String appCode, String userId, String token, String redirectUrl, String paymentUrl) {
        return new OMISELocalPaymentRequest(appCode, paymentUrl, token, redirectUrl);
    }

    public SpringAndroidSpiceRequest<OMISEPaymentCore> requestPaymentOMISE(String appCode, String userId, String token, String redirectUrl, String amount,
                                                                         List<PayItemInfo> items, List<String> discountCodes) {
        return new OMISEPaymentRequest(appCode, userPaymentUrl(ServiceUrls.getOmiseUrl(), appCode, userId) + "charge", token, redirectUrl, amount, items, discountCodes);
    }

    // other channels

    public SpringAndroidSpiceRequest<MPayPaymentCore> requestPaymentMPay(String appCode, String userId, String token, String redirectUrl, String amount,
                                                                       List<PayItemInfo> items, List<String> discountCodes, String paymentType) {
        return new MPayPaymentRequest(appCode, userPaymentUrl(ServiceUrls.getMpayUrl(), appCode, userId) + paymentType, token, redirectUrl, amount, items, discountCodes);
    }

    public SpringAndroidSpiceRequest<Payment123Core> requestPayment123(String appCode, String userId, String token, String redirectUrl, String amount,
                                                                     List<PayItemInfo> items, List<String> discountCodes) {
        return payment(Payment123Core.class, userPaymentUrl(ServiceUrls.getPayment123Url(), appCode, userId) + "request", appCode, token, redirectUrl, amount, items, discountCodes);
    }

    public SpringAndroidSpiceRequest<AirPayPaymentCore> requestPaymentAirPay(String appCode, String userId, String token, String redirectUrl, String amount,
                                                                           List<PayItemInfo> items, List<String> discountCodes) {
        return payment(AirPayPaymentCore.class, userPaymentUrl(ServiceUrls.getAirpayUrl(), appCode, userId) + "request", appCode, token, redirectUrl, amount, items, discountCodes);
    }

    public SpringAndroidSpiceRequest<PayplusPaymentCore> requestPayPlus(String appCode, String userId, String token, String redirectUrl, String amount,
                                                                      List<PayItemInfo> items, List<String> discountCodes) {
        return payment(PayplusPaymentCore.class, userPaymentUrl(ServiceUrls.getPayPlusUrl(), appCode, userId) + "request", appCode, token, redirectUrl, amount, items, discountCodes);
    }

    public SpringAndroidSpiceRequest<iPayPaymentCore> requestPaymentWithIpay(String appCode, String userId, String token, String redirectUrl, String amount,
                                                                           List<PayItemInfo> items) {
        return new iPayPaymentRequest(appCode, userPaymentUrl(ServiceUrls.getPaymentCenterUrl(), appCode, userId) + "ipay", token, redirectUrl, amount, items);
    }

    // SMART carrier billing

    public SpringAndroidSpiceRequest<SmartPaymentTransactionCore> requestPaymentOneTimeClickShoppingCart(String category, int userId, float amount, String callbackUrl, List<PayItemInfo> items) {
        return new SmartPaymentTransactionRequest(ServiceUrls.getPaymentCenterUrl() + "payment/smart/" + category + "/user/" + userId + "/onetimeclick", CART_TAG, amount, callbackUrl, items);
    }

    public SpringAndroidSpiceRequest<SmartPaymentTransactionCore> requestPaymentRegularShoppingCart(String category, int userId, float amount, String callbackUrl, List<PayItemInfo> items) {
        return new SmartPaymentTransactionRequest(ServiceUrls.getPaymentCenterUrl() + "payment/smart/" + category + "/user/" + userId + "/regular", CART_TAG, amount, callbackUrl, items);
    }

    public SpringAndroidSpiceRequest<SmartClaimCore> requestSmartClaimWithAccessToken(String userId, String accessToken, String pendingUrl, String amount, List<PayItemInfo> items) {
        SmartPaymentClaimWithAccessTokenRequest request = new SmartPaymentClaimWithAccessTokenRequest(pendingUrl, CART_TAG, amount, items);
        request.setAuthorzieToken(accessToken);
        return request;
    }

    // payment center shopping cart

    /**
     * Starts a cart payment at the given payment URL (the URL of the chosen channel).
     */
    public SpringAndroidSpiceRequest<PaymentResultCore> requestPaymentShoppingCart(String url, int userId, String paymentType, String amount, String redirectUrl,
                                                                                 List<PayItemInfo> items, String group) {
        final Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("paymentType", paymentType);
        params.put("group", group);
        params.put("amount", amount);
        params.put("redirectUrl", redirectUrl);
        params.put("items", toItems(items));
        return new BaseRestRequest<PaymentResultCore>(url, PaymentResultCore.class, CART_TAG) {
            @Override
            public PaymentResultCore loadDataFromNetwork() throws Exception {
                return getCustomHeaderRest().postForObject(getUrl(), params, PaymentResultCore.class);
            }
        };
    }

    public SpringAndroidSpiceRequest<PaymentResultCore> requestPaymentCounterService711ShoppingCart(int userId, String amount, String redirectUrl,
                                                                                                  List<PayItemInfo> items, List<String> discountCodes) {
        final Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("amount", amount);
        params.put("redirectUrl", redirectUrl);
        params.put("items", toItems(items));
        params.put("discountCodes", discountCodes == null ? new ArrayList<String>() : discountCodes);
        return new BaseRestRequest<PaymentResultCore>(ServiceUrls.getCounterServiceUrl() + "payment/counterservice/711/request", PaymentResultCore.class, CART_TAG) {
            @Override
            public PaymentResultCore loadDataFromNetwork() throws Exception {
                return getCustomHeaderRest().postForObject(getUrl(), params, PaymentResultCore.class);
            }
        };
    }
}
