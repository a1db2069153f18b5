/*
 * Receives the server's answer to a special code submission made by SpecialCodeDialog. A transport
 * failure, or a response whose isSuccess is false, closes the loading dialog and shows an error
 * dialog with a close label. An accepted code refreshes the account views and starts an
 * AccountSync token refresh whose result goes to LoginResultCallback. The phone and code are
 * carried along so LoginResultCallback can pass them to onCodeSubmitted.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.res.Resources;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.account.AccountSync;
import melnevex.libv3.ui.base.setting.SettingManager;

class CodeSubmitCallback implements ResultCallback<SuccessResponse>
{
    final SpecialCodeDialog specialCodeDialog;
    /**
     * Loading dialog shown by submitCode; each path that ends the flow has to dismiss it, here or
     * in LoginResultCallback.
     */
    final AutoDismissDialog dialog;
    final String phone;
    final String code;

    CodeSubmitCallback(SpecialCodeDialog specialCodeDialog, AutoDismissDialog dialog, String phone, String code)
    {
        this.specialCodeDialog = specialCodeDialog;
        this.dialog = dialog;
        this.phone = phone;
        this.code = code;
    }

    @Override
    public void onRequestFailure(final ErrorData errorData)
    {
        // The loading dialog is closed on failure or rejection but left open on acceptance until the
        // token refresh ends.
        dialog.dismissDialog();

        final Resources resources = AppConfig.getInstance().getContext().getResources();
        // The message shown is the error's own text, and no listeners are attached to either
        // button.
        DialogHelper.showTwoButtonDialog(SpecialCodeDialog.activityOf(specialCodeDialog), false, resources.getString(ResourceIds.StringIds.errorTitle), errorData.getMessage(), resources.getString(ResourceIds.StringIds.closeLabel), null, false, true, null, null);
    }

    @Override
    public void onRequestSuccess(final SuccessResponse successResponse)
    {
        final Resources resources = AppConfig.getInstance().getContext().getResources();

        // Success is judged from the response body, not the transport, so a delivered response can
        // still be a rejection handled in the else branch.
        if (successResponse.getData().isSuccess())
        {
            //Update account view
            SettingManager.getInstance().getListener().refreshAll();

            //Refresh token
            AccountSync.create().setSpiceManager(SpecialCodeDialog.spiceServiceOf(specialCodeDialog))
                    .setListener(new LoginResultCallback(CodeSubmitCallback.this, resources, successResponse))
                    .refreshToken(SpecialCodeDialog.activityOf(specialCodeDialog), true);
        }
        else
        {
            dialog.dismissDialog();
            // A rejection shows the server's user message instead of an error message.
            DialogHelper.showTwoButtonDialog(SpecialCodeDialog.activityOf(specialCodeDialog), false, resources.getString(ResourceIds.StringIds.errorTitle), successResponse.getData().getUserMessage(), resources.getString(ResourceIds.StringIds.closeLabel), null, false, true, null, null);
        }
    }
}
