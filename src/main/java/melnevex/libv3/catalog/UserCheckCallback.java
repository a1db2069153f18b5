/*
 * Receives the user info requested by SignUpCallback and, together with the author info kept from
 * sign-up, asks the service manager for the catalog item, continuing with UserIdCallback. Failure
 * closes the shared dialog and reports RESULT_CANCELLED with no message.
 */
package melnevex.libv3.catalog;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import app.support.TaggedLog;
import melnevex.lib.ookbeeme.service.account2.AuthorInfoResultWrapper;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;

class UserCheckCallback implements RequestListener<ResourceRequest> {
    final SignUpCallback signUpCallback;
    /**
     * Login response from SignUpCallback; later callbacks reach it through this field, and
     * UserIdCallback writes its user id.
     */
    final AuthorInfoResultWrapper authorInfo;

    UserCheckCallback(SignUpCallback signUpCallback, AuthorInfoResultWrapper authorInfo) {
        this.signUpCallback = signUpCallback;
        this.authorInfo = authorInfo;
    }

    @Override
    public void onRequestSuccess(ResourceRequest resourceRequest) {

        TaggedLog.info("devlog", "check callUser IDDDDd");
        signUpCallback.connector.getServiceManager().fetchCatalogItem(authorInfo, resourceRequest, new UserIdCallback(this, resourceRequest));
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        signUpCallback.loadingDialog.dismissDialog();
        signUpCallback.connector.notifyListener(false, FacebookConnector.RESULT_CANCELLED);
    }
}
