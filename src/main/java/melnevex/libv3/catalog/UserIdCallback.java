/*
 * Receives the session bundle and copies the catalog item's id onto the author data as its user
 * id. It then starts two requests: the account fetch, which continues the chain through
 * MelnevexUserBindCallback, and the corporate-user fetch, whose callback only logs.
 */
package melnevex.libv3.catalog;

import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;
import melnevex.libv3.service.session.ServiceManager;

class UserIdCallback implements ResultCallback<ServiceManager.SessionBundle> {
    final UserCheckCallback userCheckCallback;
    final ResourceRequest resource;

    UserIdCallback(UserCheckCallback userCheckCallback, ResourceRequest resource) {
        this.userCheckCallback = userCheckCallback;
        this.resource = resource;
    }

    @Override
    public void onRequestFailure(ErrorData errorData) {
        userCheckCallback.signUpCallback.loadingDialog.dismissDialog();
        userCheckCallback.signUpCallback.connector.notifyListener(false, FacebookConnector.RESULT_CANCELLED);
    }

    @Override
    public void onRequestSuccess(ServiceManager.SessionBundle bundle) {
        // Done before fetchAccount, so the account request gets author data that already holds the
        // new user id.
        userCheckCallback.authorInfo.getData().setUserId(bundle.catalogItem.getData().getId());

        userCheckCallback.signUpCallback.connector.getServiceManager().fetchAccount(userCheckCallback.authorInfo.getData(), new MelnevexUserBindCallback(this, bundle));
        userCheckCallback.signUpCallback.connector.getServiceManager().fetchCorpUser(new CorpUpdateCallback(this));
    }
}
