/*
 * Confirm listener for the success dialog from LoginResultCallback. It closes the special code
 * dialog, then asks the settings listener to show an alert built from the result title and message
 * strings, using the resources held by LoginResultCallback.
 */
package melnevex.libv3.ui.base.dialog;

import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.setting.SettingManager;

class OkCallback implements DialogHelper.OnConfirmListener
{
    final LoginResultCallback loginResultCallback;

    OkCallback(LoginResultCallback loginResultCallback)
    {
        this.loginResultCallback = loginResultCallback;
    }

    @Override
    public void onConfirmClick()
    {
        loginResultCallback.codeSubmitCallback.specialCodeDialog.dismiss();

        SettingManager.getInstance().getListener().showAlert(loginResultCallback.resources.getString(ResourceIds.StringIds.resultTitle), loginResultCallback.resources.getString(ResourceIds.StringIds.resultMessage));
    }
}
