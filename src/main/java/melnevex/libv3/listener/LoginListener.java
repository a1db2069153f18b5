/*
 * Declares login flow callbacks: a token with a reference id, submitted credentials, a result with
 * a vendor and notified flag, logout, an error with ShareInfo2, and cancel. It also nests an enum
 * of two provider constants.
 */
package melnevex.libv3.listener;

import melnevex.lib.device.AppVendor;
import melnevex.lib.ookbeeme.service.account2.ShareInfo2;

public interface LoginListener {
    enum LoginProvider {
        Facebook, Melnevex
    }
    void onTokenReceived(String accessToken, String referenceId);
    void onCredentialsSubmit(String username, String password);
    void onLoginResult(AppVendor vendor, boolean notified);
    void onLogout();
    void onLoginError(String message, ShareInfo2 info);
    void onCancel();
}
