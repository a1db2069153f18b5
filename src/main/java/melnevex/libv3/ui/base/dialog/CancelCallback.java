/*
 * Positive-button listener for the success dialog shown by LoginResultCallback; confirming just
 * closes the special code dialog, reached through the callback chain, with no further alert.
 */
package melnevex.libv3.ui.base.dialog;

import melnevex.lib.ui.dialog.DialogHelper;

class CancelCallback implements DialogHelper.OnPositiveListener
{
    final LoginResultCallback loginResultCallback;

    CancelCallback(LoginResultCallback loginResultCallback)
    {
        this.loginResultCallback = loginResultCallback;
    }

    @Override
    public void onConfirm()
    {
        loginResultCallback.codeSubmitCallback.specialCodeDialog.dismiss();
    }
}
