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
 * Has the same shape as RegisterFcmTokenTask: it posts an "fcmToken" parameter to the given url
 * with token version 1.
 */
public class UpdateFcmTokenTask extends BaseRestRequest<l0> {

    private String fcmToken;

    public UpdateFcmTokenTask(final String url, String fcmToken) {
        super(url, l0.class, StorageHelper.folderName);

        this.fcmToken = fcmToken;
        setTokenVersion(1);
    }

    /**
     * 60 * 1000 = 60 000 ms is used for both settings. Any other config type is left unchanged.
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
        params.put("fcmToken", fcmToken);

        applyTimeouts(getCustomHeaderRest());
        return getCustomHeaderRest().E(getUrl(), params, l0.class);
    }
}
