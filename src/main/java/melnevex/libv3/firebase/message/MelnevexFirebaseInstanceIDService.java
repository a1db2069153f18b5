package melnevex.libv3.firebase.message;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.pelteno.insider.Insider;

/**
 * When the messaging token changes, the Insider SDK is told to refresh its copy after the base
 * handling runs.
 */
public class MelnevexFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        Insider.Instance.refreshDeviceToken();
    }
}
