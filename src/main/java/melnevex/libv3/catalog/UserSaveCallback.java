/*
 * Receives the tester flags from the profile fetch and finishes building the session: it sets test
 * and permission flags on the author data, logs the user in, refreshes the account token and
 * starts the license load. The author data is the one object created at sign-up and changed along
 * the chain, so its user id here is the catalog id set by UserIdCallback. FacebookLoginCallback,
 * as the license load's listener, continues the chain.
 */
package melnevex.libv3.catalog;

import android.widget.Toast;

import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.SettingsRequest;
import melnevex.lib.ookbeeme.service.auth.TesterFlagsResponse;
import melnevex.libv3.service.account.LicenseLoader;

class UserSaveCallback implements ResultCallback<TesterFlagsResponse> {
    final MelnevexUserBindCallback melnevexUserBindCallback;
    final SettingsRequest settings;

    UserSaveCallback(MelnevexUserBindCallback melnevexUserBindCallback, SettingsRequest settings) {
        this.melnevexUserBindCallback = melnevexUserBindCallback;
        this.settings = settings;
    }

    @Override
    public void onRequestFailure(ErrorData errorData) {
        melnevexUserBindCallback.userIdCallback.userCheckCallback.signUpCallback.loadingDialog.dismissDialog();
        melnevexUserBindCallback.userIdCallback.userCheckCallback.signUpCallback.connector.notifyListener(false, FacebookConnector.RESULT_CANCELLED);
        Toast.makeText(melnevexUserBindCallback.userIdCallback.userCheckCallback.signUpCallback.connector.getActivity(), "error check UserTest", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestSuccess(TesterFlagsResponse testerFlagsResponse) {
        // Account flags may be absent; only a present flag set with isTestUser marks the author
        // data.
        if (settings.getData().getAccountFlags() != null && settings.getData().getAccountFlags().isTestUser()) {
            melnevexUserBindCallback.userIdCallback.userCheckCallback.authorInfo.getData().setFlagged();
        }

        melnevexUserBindCallback.userIdCallback.userCheckCallback.authorInfo.getData().setGlobleTest(testerFlagsResponse.getData().isGlobalTest());

        // The user id is turned into its string form by concatenation.
        UserInfo melnevexUserInfo = new UserInfo(melnevexUserBindCallback.userIdCallback.userCheckCallback.authorInfo.getData().getUserId() + "");
        melnevexUserInfo.setUserPermission(melnevexUserBindCallback.sessionBundle.details.getData());

        // The permission level comes from the bundle's details through UserInfo, so the login
        // below stores author data that already carries it.
        melnevexUserBindCallback.userIdCallback.userCheckCallback.authorInfo.getData().setPermissionLevel(melnevexUserInfo.getUserPermission().getPermissionLevel());

        // Login must come first, because the token refresh on the next line reads the session
        // account this login sets.
        UserSessionManager.getInstance().login(melnevexUserInfo, melnevexUserBindCallback.userIdCallback.userCheckCallback.authorInfo.getData(), true);
        UserSessionManager.getInstance().getUserSession().getAccount().getToken().refresh();

        LicenseLoader.create().configure(melnevexUserBindCallback.userIdCallback.userCheckCallback.authorInfo.getData(),
                melnevexUserBindCallback.userIdCallback.userCheckCallback.signUpCallback.connector.getServiceManager().getSpiceManager())
                .load(melnevexUserBindCallback.userIdCallback.userCheckCallback.signUpCallback.connector.getActivity())
                .setListener(new FacebookLoginCallback(this));

    }
}
