/*
 * Result listener for the activation request that ActivateCallback sends. It keeps that callback
 * as its only state and receives a Boolean on success or an ErrorData on failure.
 */
package melnevex.libv3.ui.base.dialog;

import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;

class ActivateRequestListener implements ResultCallback<Boolean> {
    final ActivateCallback activateCallback;

    ActivateRequestListener(ActivateCallback activateCallback) {
        this.activateCallback = activateCallback;
    }

    @Override
    public void onRequestSuccess(Boolean core) {

    }

    @Override
    public void onRequestFailure(ErrorData errorData) {

    }
}
