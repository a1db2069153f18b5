/*
 * Builds membership requests against the corporate base URL from ServiceUrls and returns them
 * unexecuted as spice requests for the caller to run. Each URL is the base plus a fixed path that
 * holds an account id or a company code.
 */
package melnevex.lib.ookbeeme.service.membership2;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.app.AppConfig;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account.ExpiryStatusResponse;
import melnevex.lib.ookbeeme.service.account.RegisterRequest;
import melnevex.lib.ookbeeme.service.account.UserIdentityResponse;

public class MembershipApi {

    public static String baseUrl() {
        String result = ServiceUrls.getCorporateUrl();
        return result;
    }


    public SpringAndroidSpiceRequest<ExpiryStatusResponse> isExpiredRequest(long accountId, AuthorizeInfo authorizeInfo) {
        // The base is joined directly, so it must end with a slash; for example, accountId 42
        // gives base + "api/account/42/isexpire".
        String url = baseUrl() + "api/account/" + accountId + "/isexpire";

        IsExpiredRequest request = new IsExpiredRequest(url, authorizeInfo);
        return request;
    }

    public SpringAndroidSpiceRequest<Boolean> activateRequest(long accountId, AuthorizeInfo authorizeInfo) {
        String url = baseUrl() + "api/account/" + accountId + "/activate";

        ActivateRequest request = new ActivateRequest(url, authorizeInfo);
        return request;
    }

    public SpringAndroidSpiceRequest<UserIdentityResponse> registerRequest(RegisterRequest registerObj, AuthorizeInfo authorizeInfo) {
        // The company code in the path is derived from the app's alternate key
        String companyCode = "";
        // A null alternate key throws NullPointerException on equals, and any key other than these
        // two leaves companyCode empty, which gives the path api/company//account/register.
        if (AppConfig.getInstance().getAlternateKey().equals("PNM_102")) {
            companyCode = "pnm";
        } else if (AppConfig.getInstance().getAlternateKey().equals("DBKL_102")) {
            companyCode = "dbkl";
        }


        String url = baseUrl() + "api/company/" + companyCode + "/account/register";
        return new RegisterAccountRequest(url, authorizeInfo, registerObj);
    }
}
