/*
 * Server side of ad tracking. The constructor builds one AdsParams from the session user, the
 * library item and the network. Subclasses add the ad type and the action type. One of the three
 * request methods then sets the transaction type and posts the request. The call order is:
 * construct, pick an event, then call requestNormal, requestExtend or requestRequestExtend. The
 * listener gets true only when the server's status flag reports success, and false on failure.
 */
package melnevex.libv3.ads.request;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.ads.AdsParams;
import melnevex.lib.data.ads.StatusFlagResponse;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ads.AdNetwork;
import melnevex.libv3.ads.TransactionListener;
import melnevex.libv3.ads.TransactionType;
import melnevex.libv3.listener.BooleanListener;

public abstract class AdRequest extends TransactionListener {

    private Activity activity;
    protected AdsParams request;
    protected JsonErrorSpiceRequest spiceManager;

    private BooleanListener callback;

    public AdRequest(Context context, UserLibraryInfo libraryInfo, AdNetwork providerType, Activity activity) {
        // The spice manager is started at construction and is told to stop from both response
        // handlers in sendRequest.
        spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
        spiceManager.start(context);
        request = new AdsParams();
        this.activity = activity;

        // Reads the numeric id through the session's account token, so a user session must exist
        // when the request is built.
        int userId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getMelnevexNumericId();
        request.setMelnevexNumericId(userId);
        request.setCode(libraryInfo.getIssueCode());
        request.setContentName(libraryInfo.getName());
        // NONE is sent as "N/A"; any other content type is sent as its toString text.
        request.setContentType(libraryInfo.getContentType() == ContentType.NONE ? "N/A" : libraryInfo.getContentType().toString());
        request.setPublisherId(libraryInfo.getPublisherId());
        request.setAdsNetwork(providerType.getCode());
    }

    protected abstract void configureRequest(AdsParams request);

    /**
     * Sends the ad transaction to the server, reports the result to the listener
     * and stops the spice manager afterwards
     */
    private void sendRequest(AdsParams request, @Nullable BooleanListener listener) {
        BaseRestRequest restRequest = UserSessionManager.getInstance().getUserClient().getAccountApi()
                .createAdsTransactionRequest(AppConfig.getInstance().getDataFileName(), AppConfig.getInstance().getOptionalValue(), request);
        spiceManager.execute(restRequest, new RequestListener<StatusFlagResponse>() {
            @Override
            public void onRequestSuccess(StatusFlagResponse statusFlagResponse) {
                if (listener != null) {
                    listener.onToggle(statusFlagResponse.isSuccess());
                }
                spiceManager.shouldStop();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (listener != null) {
                    listener.onToggle(false);
                }
                spiceManager.shouldStop();
            }
        });
    }

    public void requestNormal(BooleanListener callback) {
        // Kept in a field because the TransactionListener methods receive only an Activity;
        // onNormal takes it from here and passes it to sendRequest.
        this.callback = callback;
        onNormal(activity);
    }

    public void requestExtend(BooleanListener callback) {
        this.callback = callback;
        onExtend(activity);
    }

    public void requestRequestExtend(BooleanListener callback) {
        this.callback = callback;
        onRequestExtend(activity);
    }

    /**
     * Also callable directly as a TransactionListener. In that case the listener stored by the
     * last request call is used, or null if none was stored, which sendRequest tolerates.
     */
    @Override
    public void onNormal(Activity activity) {
        request.setTransactionType(TransactionType.NORMAL.getCode());
        // The same AdsParams object is reused, so only the transaction type changes between calls;
        // the ad type, action type and content fields keep their earlier values.
        sendRequest(request, callback);
    }

    @Override
    public void onExtend(Activity activity) {
        request.setTransactionType(TransactionType.EXTEND.getCode());
        sendRequest(request, callback);
    }

    @Override
    public void onRequestExtend(Activity activity) {
        request.setTransactionType(TransactionType.REQUEST_EXTEND.getCode());
        sendRequest(request, callback);
    }
}
