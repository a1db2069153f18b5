package melnevex.libv3.servicev4.purchase;

import android.net.Uri;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.WeakHashMap;

import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.libv3.servicev4.purchase.model.PurchaseOptionsCore;
import melnevex.libv3.servicev4.purchase.model.PurchaseSubscriptionOptionsCore;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;
import melnevex.libv3.servicev4.purchase.request.PurchaseOptionsRequest;
import melnevex.libv3.servicev4.purchase.request.PurchaseSubscriptionRequest;

/**
 * Builds the purchase requests; the methods only construct them, and nothing is sent until the
 * request is run.
 */
public class PurchaseOptionsService {

    private String getUrlapiPath() {
        return ServiceUrls.getShopV4Url();
    }


    /**
     * @param magazineId - String          Magazine ID
     * @param appCode    - String          App Code
     * @param token      - String          Bearer Token
     */

    public SpringAndroidSpiceRequest<PurchaseSubscriptionOptionsCore> requestGetMagazineSubscriptionOptions(String magazineId, String appCode, String token) {
        // Ids are joined into the path unescaped, so characters such as "/" or spaces change the
        // path.
        return new PurchaseSubscriptionRequest(getUrlapiPath() + "app/" + appCode + "/magazine/" + magazineId + "/subscriptionOptions", appCode, token);
    }

    /**
     * @param audioBookId - String          Audio Book ID
     * @param appCode     - String          App Code
     * @param token       - String          Bearer Token
     */
    public SpringAndroidSpiceRequest<PurchaseOptionsCore> requestGetAudioBookPurchaseOptions(String audioBookId, String appCode, String token) {
        // Uses the audio catalog base URL, not the shop URL the other methods use.
        return new PurchaseOptionsRequest(ServiceUrls.getAuCatalogUrl() + "app/" + appCode + "/audio/" + audioBookId + "/purchaseOptions", appCode, token);
    }

    /**
     * @param magazineId - String Magazine ID
     * @param issueId    - String Issue ID
     * @param appCode    - String App ID
     * @param token      - Bearer Token
     */
    public SpringAndroidSpiceRequest<PurchaseOptionsCore> requestGetMagazinePurchaseOptions(String magazineId, String issueId, String appCode, String token) {
        return new PurchaseOptionsRequest(getUrlapiPath() + "app/" + appCode + "/magazine/" + magazineId + "/issue/" + issueId + "/purchaseOptions", appCode, token);
    }

    /**
     * @param bookId  - String Book ID
     * @param appCode - String App ID
     * @param token   - Bearer Token
     */
    public SpringAndroidSpiceRequest<PurchaseOptionsCore> requestGetBookPurchaseOptions(String bookId, String appCode, String token) {
        return new PurchaseOptionsRequest(getUrlapiPath() + "app/" + appCode + "/book/" + bookId + "/purchaseOptions", appCode, token);
    }

    /**
     * @param courseId - String Course ID
     * @param appCode  - String App ID
     * @param token    - Bearer Token
     */
    public SpringAndroidSpiceRequest<PurchaseOptionsCore> requestGetSkillanePurchaseOptions(String courseId, String appCode, String token) {

        // Unlike the string-joined URLs, appendPath escapes each segment, so an id with "/" stays
        // one segment; the base URL's own path is kept.
        String url = Uri.parse(getUrlapiPath()).buildUpon()
                .appendPath("app")
                .appendPath(appCode)
                .appendPath("skilllane")
                .appendPath("course")
                .appendPath(courseId)
                .appendPath("purchaseOptions")
                .build()
                .toString();


        return new PurchaseOptionsRequest(url, appCode, token);
    }


    /**
     * @param info    -UserPurchaseLogInfo
     * @param appCode -App Code
     * @param userId  -My User ID
     */
    public SpringAndroidSpiceRequest<SuccessResponse> requestUserPurchaseLog(final UserPurchaseLogInfo info, String appCode, int userId) {
        // Fixed host, independent of ServiceUrls; userId is written as a decimal number.
        String url = "https://userpurchaselog.api.example/app/" + appCode + "/user/" + userId + "/alacarte/userpurchaselog";
        // The app code serves as the cache key here.
        return new BaseRestRequest<SuccessResponse>(url, SuccessResponse.class, appCode) {
            @Override
            public SuccessResponse loadDataFromNetwork() throws Exception {
                // Built only when the request runs, so it reads the info values at send time.
                WeakHashMap<String, Object> mapRequest = new WeakHashMap<>();
                mapRequest.put("actionCode", info.getActionCode());
                mapRequest.put("contentType", info.getContentType());
                mapRequest.put("contentId", info.getContentId());
                mapRequest.put("contentCode", info.getContentCode());
                mapRequest.put("productId", info.getProductId());
                mapRequest.put("receipt", info.getReceipt());
                mapRequest.put("resultCode", info.getResultCode());
                mapRequest.put("message", info.getMessage());
                mapRequest.put("serviceResult", info.getServiceResult());
                mapRequest.put("orderIndex", info.getOrderIndex());
                // Sent under the key "dateTime", though it is read from getTimeStamp.
                mapRequest.put("dateTime", info.getTimeStamp());
                return getCustomHeaderRest().postForObject(getUrl(), mapRequest, SuccessResponse.class);
            }
        };

    }
}
