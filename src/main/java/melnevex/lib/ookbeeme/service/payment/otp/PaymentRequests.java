/*
 * Builds the URL for each payment call and wraps it in the matching RoboSpice request, which the
 * caller then executes. Each URL starts with one of four base URLs, each embedding the data file
 * name from AppConfig; every call except purchasable items then appends the msisdn and a fixed
 * path segment. The direct charging base serves requestOtp and claimOtp. The f1 base serves the
 * free OTP pair and requestTransaction, and the cdg base serves the authorized claimCharge.
 */
package melnevex.lib.ookbeeme.service.payment.otp;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;

public class PaymentRequests {

    private static final String otpRequestPath = "otpRequest";

    private static final String otpClaimPath = "otpClaim";

    private static final String claimPath = "claim";

    private static final String  transRequestPath = "transRequest";

    /**
     * The base URLs are built once per PaymentRequests instance, when it is constructed. A later
     * change to the data file name only takes effect in a new instance.
     */
    private String directChargingUrl = "https://pay-a.example/app/" + AppConfig.getInstance().getDataFileName() + "/directCharging/msisdn/";

    private String purchasableItemsUrl = "https://pay-a.example/ais/directCharging/vendor/me/app/" + AppConfig.getInstance().getDataFileName() + "/purchasableItems";

    private String cdgUrl = "https://pay-a.example/ais/cdg/app/" + AppConfig.getInstance().getDataFileName() + "/msisdn/";

    private String f1Url = "https://pay-b.example/ais/f1/app/" + AppConfig.getInstance().getDataFileName() + "/msisdn/";

    public SpringAndroidSpiceRequest<OtpRequestResult> requestOtp(String msisdn) {
        // For msisdn "123" and data file name "x", this yields
        // ".../app/x/directCharging/msisdn/123/otpRequest". The msisdn is concatenated without
        // encoding, so it must already be URL-safe.
        String url = directChargingUrl + msisdn +  "/" + otpRequestPath;
        return new OtpRequestRequest(url);
    }

    public SpringAndroidSpiceRequest<SuccessResponse> claimOtp(String recipient, String msisdn, String purchaseCode, String transactionId, String otp) {
        String url = directChargingUrl + msisdn + "/" + otpClaimPath;
        return new OtpClaimRequest(url, recipient, transactionId, purchaseCode, otp);
    }

    public SpringAndroidSpiceRequest<OtpClaimResult> claimOtpFree(String msisdn, String otp, String transactionId, AuthorizeInfo authorizeInfo) {
        String url = f1Url + msisdn + "/" + otpClaimPath;
        return new FreeOtpClaimRequest(url, otp, transactionId, authorizeInfo);
    }

    public SpringAndroidSpiceRequest<OtpRequestResult> requestOtpFree(String msisdn) {
        String url = f1Url + msisdn +  "/" + otpRequestPath;
        return new FreeOtpRequest(url);
    }

    public SpringAndroidSpiceRequest<OtpRequestResult> requestTransaction(String msisdn) {
        String url = f1Url + msisdn +  "/" + transRequestPath;
        return new TransactionRequest(url);
    }

    public SpringAndroidSpiceRequest<PurchasableItemsResult> getPurchasableItems() {
        return new PurchasableItemsRequest(purchasableItemsUrl);
    }

    public SpringAndroidSpiceRequest<SuccessResponse> claimCharge(String msisdn, String otp, AuthorizeInfo authorizeInfo) {
        String url = cdgUrl + msisdn + "/" + claimPath;
        return new ClaimRequest(url, otp, authorizeInfo);
    }

}
