/*
 * Receives the permission check that LoadingDialog.startView sends for buffet content and decides
 * whether opening continues. On success it stores the allowed flag, the seconds left and an
 * absolute expiry time in shared preferences. It then runs the account expiry check through
 * ExpireCheckListener in debug mode, or calls LoadingDialog.startViewAfterCheck directly. Denials
 * and failures show an alert that cannot be cancelled, whose OK button dismisses the loading
 * dialog. The fields carry the context that the follow-up listeners read back for one open
 * attempt.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.AlertDialog;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account.permission.PermissionRest;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.libv3.ResourceIds;
import org.springframework.web.client.HttpClientErrorException;

class StartViewRequestListener implements RequestListener<PermissionRest> {
    final LoadingDialog loadingDialog;
    final FragmentActivity activity;
    /**
     * The same request object serves the follow-up expiry check, so it is kept rather than created
     * again.
     */
    final JsonErrorSpiceRequest request;
    final ReadableIssueInfo info;
    final boolean isMatureContent;

    StartViewRequestListener(LoadingDialog loadingDialog, FragmentActivity activity, JsonErrorSpiceRequest request, ReadableIssueInfo info, boolean isMatureContent) {
        this.loadingDialog = loadingDialog;
        this.activity = activity;
        this.request = request;
        this.info = info;
        this.isMatureContent = isMatureContent;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {

        Log.d("20210424","LoadingBeforeOpenViewer startView onRequestFailure: "+spiceException.getMessage());

        // An HTTP client error has a server body, and its error.message is shown; any other
        // failure shows the fixed permission_request_failed string.
        if (spiceException.getCause() instanceof HttpClientErrorException) {
            HttpClientErrorException httpErrorException = (HttpClientErrorException) spiceException.getCause();
            String messageStr = httpErrorException.getResponseBodyAsString();
            // Stays empty when the body is not JSON or has no error.message, and the alert then
            // shows an empty message.
            String message = "";
            try {
                JSONObject jsonMessage = new JSONObject(messageStr);
                JSONObject error = jsonMessage.getJSONObject("error");
                message = error.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(activity.getResources().getString(ResourceIds.StringIds.ok), new ErrorDismissListener(StartViewRequestListener.this));

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getResources().getString(ResourceIds.StringIds.permission_request_failed))
                    .setCancelable(false)
                    .setPositiveButton(activity.getResources().getString(ResourceIds.StringIds.ok), new GenericErrorDismissListener(StartViewRequestListener.this));

            AlertDialog alert = builder.create();
            alert.show();
        }


        // Runs on both failure branches right after the alert is shown, so the loading dialog is
        // closed while the alert is read.
        request.shouldStop();
        loadingDialog.dismiss();
    }

    @Override
    public void onRequestSuccess(PermissionRest permission) {
        Log.d("20210424","LoadingBeforeOpenViewer startView onRequestSuccess");
        SharedPreferenceUtils.setCanAccessCorpContent(activity, permission.getData().isAllowed());
        SharedPreferenceUtils.setSecondBeforeExpired(activity, permission.getData().getSecondsBeforeExpired());
        // An absolute expiry in epoch milliseconds: with the clock at 1,000,000 ms and 3600
        // seconds left, 1,000,000 + 3,600,000 = 4,600,000 is stored as the access timestamp.
        long expire = DateUtils.addSeconds(new Date(System.currentTimeMillis()), permission.getData().getSecondsBeforeExpired()).getTime();
        SharedPreferenceUtils.setAccessTimeStamp(activity, expire);
        if (permission.getData().isAllowed()) {
            // Debug mode adds the account expiry check before opening; ExpireCheckListener then
            // calls startViewAfterCheck itself on the paths that continue.
            if (AppConfig.getInstance().isDebugMode()) {
                final AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
                SpringAndroidSpiceRequest spiceRequest = UserSessionManager.getInstance().getUserClient().getAuthApi().checkExpiry(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken(), authorizeInfo);
                request.loadWithoutCache(spiceRequest, new ExpireCheckListener(StartViewRequestListener.this));
            }else{
                loadingDialog.startViewAfterCheck(activity,info,isMatureContent);
            }

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getResources().getString(ResourceIds.StringIds.permission_denied))
                    .setCancelable(false)
                    .setPositiveButton(activity.getResources().getString(ResourceIds.StringIds.ok), new SuccessDismissListener(StartViewRequestListener.this));

            AlertDialog alert = builder.create();
            alert.show();

        }


        // Runs on every success path, after the branch above has made its own calls.
        request.shouldStop();
        loadingDialog.dismiss();
    }
}
