/*
 * First link of the sign-up chain: receives the auth service's Facebook login response, requests
 * the user info for the returned author data and passes both to UserCheckCallback. Its fields hold
 * the connector, loading dialog, Facebook token and Facebook user id, which every later callback
 * reaches through its chain of references.
 */
package melnevex.libv3.catalog;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorInfoResultWrapper;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;

class SignUpCallback implements ResultCallback<AuthorInfoResultWrapper> {
    final FacebookConnector connector;
    final AutoDismissDialog loadingDialog;
    /**
     * Facebook access token and Facebook user id, later used by completeFacebookLogin for the
     * picture URL and the redeem.
     */
    final String token, userId;

    SignUpCallback(FacebookConnector connector, AutoDismissDialog loadingDialog, String token, String userId) {
        this.connector = connector;
        this.loadingDialog = loadingDialog;
        this.token = token;
        this.userId = userId;
    }

    @Override
    public void onRequestFailure(ErrorData _error) {
        loadingDialog.dismissDialog();
        connector.notifyListener(false, FacebookConnector.RESULT_CANCELLED);
        // 401 is reported to the listener with no dialog, 403 shows a fixed access-forbidden
        // message, and any other code shows the server's message.
        if (_error.getCode() != 401) {
            if (_error.getCode() == 403) {
                DialogHelper.createTwoButtonDialog(connector.getActivity(), false,
                        connector.getResources().getString(StringIds.error_title),
                        connector.getResources().getString(StringIds.access_forbidden),
                        connector.getResources().getString(StringIds.ok),
                        null, false, true, null, null, null).show();
            } else {
                DialogHelper.createTwoButtonDialog(connector.getActivity(), false,
                        connector.getResources().getString(StringIds.error_title),
                        _error.getMessage(),
                        connector.getResources().getString(StringIds.ok),
                        null, false, true, null, null, null).show();
            }
        }
    }

    @Override
    public void onRequestSuccess(AuthorInfoResultWrapper authorInfo) {
        ApiServices services = UserSessionManager.getInstance().getUserSession().getState();
        SpringAndroidSpiceRequest spiceRequest = services.getAuthApi().getUserInfo(authorInfo.getData());
        // Uses execute rather than loadWithoutCache, and UserCheckCallback is a RoboSpice
        // RequestListener, so its failure side gets a SpiceException instead of ErrorData.
        connector.getServiceManager().getSpiceManager().execute(spiceRequest, new UserCheckCallback(this, authorInfo));
    }
}
