/*
 * Receives the corp data update started by AccountLinkResultCallback after corporate info is
 * stored. Neither outcome changes session or dialog state, so the sign-in flow carries on
 * regardless of the result, and the exception details on failure are not logged.
 */
package melnevex.libv3.ui.base.dialog;

import app.support.TaggedLog;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.ookbeeme.service.account2.permission.CorpDataResponse;

// Callback that only logs the result
class CorpDataUpdateListener implements RequestListener<CorpDataResponse> {
    final AccountLinkResultCallback accountLinkResultCallback;

    CorpDataUpdateListener(AccountLinkResultCallback accountLinkResultCallback) {
        this.accountLinkResultCallback = accountLinkResultCallback;
    }

    @Override
    public void onRequestSuccess(CorpDataResponse corpDataResponse) {
        TaggedLog.info("pzd40", "set corp data update success");
    }

    @Override
    public void onRequestFailure(SpiceException ex) {
        TaggedLog.info("pzd40", "set corp data update failed");
    }
}
