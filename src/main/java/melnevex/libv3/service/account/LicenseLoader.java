/*
 * Loads the account's profile detail for this device and saves it into the session and into
 * preferences. Call create, configure with a token and spice manager, optionally setListener, then
 * load, which throws IllegalArgumentException if either is null. The request is built from the
 * device key plus the token's numeric id and access token, and the API is reached by casting the
 * session state to ApiServices. On success any data present is stored and persisted before the
 * listener runs; failures show a toast and then reach the listener.
 */
package melnevex.libv3.service.account;

import android.content.Context;
import android.widget.Toast;

import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.download.AppContext;
import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;

public class LicenseLoader {

    /**
     * Supplies the numeric id and access token for the request.
     */
    private AuthorizeInfo authorizeData;
    private JsonErrorSpiceRequest spiceManager;
    private ResultCallback<ResourceRequest> listener;

    /**
     * Private, so instances come only from create.
     */
    private LicenseLoader() {
    }

    public static LicenseLoader create() {
        return new LicenseLoader();
    }

    public LicenseLoader setListener(ResultCallback<ResourceRequest> listener) {
        this.listener = listener;
        return this;
    }

    public LicenseLoader configure(AuthorizeInfo authorizeData, JsonErrorSpiceRequest spiceManager) {
        this.authorizeData = authorizeData;
        this.spiceManager = spiceManager;
        return this;
    }

    public LicenseLoader load(final Context context) {
        if (authorizeData == null || spiceManager == null) {
            throw new IllegalArgumentException("AuthorizeData and SpiceManager must be set");
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ((ApiServices) UserSessionManager.getInstance()
                .getUserSession()
                .getState())
                .getAuthApi2()
                .getLicense(AppContext.getInstance().getDeviceKey(), authorizeData.getMelnevexNumericId(), authorizeData.getAccessToken());

        spiceManager.loadWithoutCache(request, new ResultCallback<ResourceRequest>() {
            public void onRequestFailure(ErrorData errorData) {
                // Uses the message when there is one and otherwise the error's toString.
                if (errorData.getMessage() != null)
                    Toast.makeText(context, errorData.getMessage(), Toast.LENGTH_LONG).show();
                else if (errorData.toString() != null)
                    Toast.makeText(context, errorData.toString(), Toast.LENGTH_LONG).show();

                if (listener != null) {
                    listener.onRequestFailure(errorData);
                }
            }

            public void onRequestSuccess(ResourceRequest licenseWrapper) {
                // A null response or null data skips the storing, but the listener is still told
                // of success with that response.
                if (licenseWrapper != null && licenseWrapper.getData() != null) {
                    UserSessionManager.getInstance().getUserSession().getAccount().setProfileDetail(licenseWrapper.getData());

                    // Saves the whole account JSON using the app-wide context from AppConfig, not
                    // the context passed to load.
                    String infoString = UserSessionManager.getInstance().getUserSession().getAccount().toJson().toString();
                    SharedPreferenceUtils.saveObToken(AppConfig.getInstance().getContext(), infoString);
                }
                if (listener != null) {
                    listener.onRequestSuccess(licenseWrapper);
                }
            }
        });
        return this;
    }
}
