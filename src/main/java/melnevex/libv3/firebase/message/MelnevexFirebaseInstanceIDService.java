package melnevex.libv3.firebase.message;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.pelteno.insider.Insider;

import app.support.TaggedLog;
import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.UserSessionManager;

/**
 * When the messaging token changes, the Insider SDK is told to refresh its copy after the base
 * handling runs, and a signed-in user's new token is registered with the push service.
 */
public class MelnevexFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        Insider.Instance.refreshDeviceToken();
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
            // the messaging service calls this off the main thread, so the request is sent here
            try {
                UserSessionManager.getInstance().getUserClient().getDeviceTokenApi().createTokenRequest(
                        UserSessionManager.getInstance().getUserSession().getAccount().getToken(), s,
                        AppConfig.getInstance().getDataFileName()).loadDataFromNetwork();
            } catch (Exception e) {
                TaggedLog.debug("fcm", "token not registered: " + e);
            }
        }
    }
}
