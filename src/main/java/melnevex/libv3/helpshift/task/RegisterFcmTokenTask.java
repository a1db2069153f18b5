package melnevex.libv3.helpshift.task;

import java.util.HashMap;
import java.util.Map;

import o.l0;

import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

import r.o.c.n.j_2;
import r.o.c.n.q_2;
import r.o.c.n.v_2;
import r.o.e.a.l_2;

/**
 * Sends the push token with E using token version 1, and returns the response as l0.
 */
public class RegisterFcmTokenTask extends BaseRestRequest<l0> {

    private String fcmToken;

    public RegisterFcmTokenTask(final String url, String fcmToken) {
        super(url, l0.class, StorageHelper.folderName);

        this.fcmToken = fcmToken;

        setTokenVersion(1);
    }

    /**
     * Uses the same 60 000 ms settings as the other tasks. Config types that match neither branch
     * keep their own values.
     */
    private void applyTimeouts(l_2 rest) {
        j_2 config = rest.I();
        if (config instanceof q_2) {
            ((q_2) config).f(60 * 1000);
            ((q_2) config).h(60 * 1000);
        } else if (config instanceof v_2) {
            ((v_2) config).f(60 * 1000);
            ((v_2) config).h(60 * 1000);
        }
    }

    @Override
    public l0 loadDataFromNetwork() throws Exception {
        Map<String, String> params = new HashMap<>();
        // The token goes in unchecked, so a null token is put into the map as null.
        params.put("fcmToken", fcmToken);

        applyTimeouts(getCustomHeaderRest());
        return getCustomHeaderRest().E(getUrl(), params, l0.class);
    }
}
