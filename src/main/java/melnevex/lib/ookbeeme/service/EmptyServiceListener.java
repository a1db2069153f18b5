/*
 * RoboSpice listener for profile requests that ignores both the result and the failure, for
 * callers that fire a request without handling its outcome.
 */
package melnevex.lib.ookbeeme.service;

import melnevex.lib.ookbeeme.service.account2.ProfileRest2;

public class EmptyServiceListener implements com.octo.android.robospice.request.listener.RequestListener<ProfileRest2> {

    @Override
    public void onRequestSuccess(ProfileRest2 result) {
        // Do nothing
    }

    @Override
    public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
        // Do nothing
    }

}
