/*
 * Reacts to the AccountSync token refresh started after a special code is accepted, and each
 * outcome first closes the loading dialog from CodeSubmitCallback. A 401 error signs the user out,
 * refreshes the settings views and clears the logged-in flag. A cancel only clears the flag. A
 * result sets the flag and may refresh the account views. It then shows a success dialog with the
 * server's user message, whose buttons lead to OkCallback and CancelCallback, and finally calls
 * onCodeSubmitted and marks the code as submitted.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.res.Resources;

import app.config.AppFeatureFlags;
import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorRest;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener.PurchaseListener;
import melnevex.libv3.ui.base.setting.SettingManager;

class LoginResultCallback implements PurchaseListener
{
    final CodeSubmitCallback codeSubmitCallback;
    final Resources resources;
    /**
     * The code submission response, kept for its user message; distinct from the AuthorRest passed
     * to onPurchaseResult.
     */
    final SuccessResponse response;

    LoginResultCallback(CodeSubmitCallback codeSubmitCallback, Resources resources, SuccessResponse response)
    {
        this.codeSubmitCallback = codeSubmitCallback;
        this.resources = resources;
        this.response = response;
    }

    @Override
    public void onPurchaseRequest(ErrorData data)
    {
        codeSubmitCallback.dialog.dismissDialog();

        // Any other error code only closes the loading dialog and leaves the login state as it
        // was.
        if (data.getCode() == 401)
        {
            SettingManager.getInstance().getListener().onSignOut();
            SettingManager.getInstance().getListener().refreshAll();
            AppFeatureFlags.isLoggedIn = false;
        }
    }

    @Override
    public void onPurchaseCancel()
    {
        codeSubmitCallback.dialog.dismissDialog();
        AppFeatureFlags.isLoggedIn = false;
    }

    @Override
    public void onPurchaseResult(AuthorRest response)
    {
        codeSubmitCallback.dialog.dismissDialog();
        AppFeatureFlags.isLoggedIn = true;

        // Resource-driven switch; when false, the refresh done by CodeSubmitCallback before the
        // token refresh is the only one.
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.updateAccountViewOnLogin))
        {
            SettingManager.getInstance().getListener().refreshAll();
        }

        DialogHelper.showTwoButtonDialog(
                SpecialCodeDialog.activityOf(codeSubmitCallback.specialCodeDialog),
                true,
                resources.getString(ResourceIds.StringIds.successTitle),
                LoginResultCallback.this.response.getData().getUserMessage(),
                resources.getString(ResourceIds.StringIds.okLabel),
                resources.getString(ResourceIds.StringIds.cancelLabel),
                true,
                true,
                new OkCallback(LoginResultCallback.this),
                new CancelCallback(LoginResultCallback.this)
        );

        // Runs right after the dialog is shown, without waiting for the user's choice.
        codeSubmitCallback.specialCodeDialog.onCodeSubmitted(codeSubmitCallback.phone, codeSubmitCallback.code);
        AppFeatureFlags.isCodeSubmitted = true;
    }
}
