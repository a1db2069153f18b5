/*
 * Confirm handler for the account-expired dialog that ExpireCheckListener shows. When Activate is
 * pressed, it starts a new JsonErrorSpiceRequest on the activity carried by the
 * StartViewRequestListener chain. It then sends the activation call with the current session token
 * and routes the Boolean result to ActivateRequestListener.
 */
package melnevex.libv3.ui.base.dialog;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ui.dialog.DialogHelper;

class ActivateCallback implements DialogHelper.OnConfirmListener {
    final ExpireCheckListener expireCheckListener;

    ActivateCallback(ExpireCheckListener expireCheckListener) {
        this.expireCheckListener = expireCheckListener;
    }

    @Override
    public void onConfirmClick() {
        JsonErrorSpiceRequest request = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
        // The request is bound to the activity before anything is loaded; that activity is reached
        // through expireCheckListener.startViewListener, so this callback depends on the whole
        // listener chain.
        request.start(expireCheckListener.startViewListener.activity);
        final AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        // The session token serves twice, as the source of the access token string and as the
        // AuthorizeInfo argument, matching the inline activation call in LoadingDialog.startView.
        request.loadWithoutCache(UserSessionManager.getInstance().getUserClient().getAuthApi().activate(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken(), authorizeInfo), new ActivateRequestListener(ActivateCallback.this));
    }
}
