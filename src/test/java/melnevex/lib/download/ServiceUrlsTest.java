package melnevex.lib.download;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.LinkedHashMap;

import melnevex.StartSupport;
import melnevex.lib.debug.serviceurl.model.DebugServiceUrl;
import melnevex.lib.storage.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The debug service-URL switch: the mode stored per service in ServiceUrlPrefs (as
 * ServiceUrlDialog saves it) selects production (0), dev (1) or the custom URL (2), and the https
 * switch of the entry rewrites the scheme.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class ServiceUrlsTest {

    private static void store(String service, int mode, boolean https) {
        String key = "key_debug_url_" + service;
        DebugServiceUrl url = new DebugServiceUrl.Builder(service, key).build();
        url.setEnvironment(mode);
        url.setCustomUrl("http://127.0.0.1:9/" + service + "/");
        url.setHttps(https);
        LinkedHashMap<String, DebugServiceUrl> map = new LinkedHashMap<>();
        map.put(key, url);
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs.ServiceUrlPrefs.saveServiceUrlJson(app, new com.google.gson.Gson().toJson(map));
    }

    @Test
    public void theStoredModeSelectsProductionDevOrTheCustomUrl() {
        store("account_service", 0, true);
        assertEquals("https://accounts.service.example/", ServiceUrls.getAccountServiceUrl());
        store("account_service", 0, false);
        assertEquals("http://accounts.service.example/", ServiceUrls.getAccountServiceUrl());
        store("account_service", 1, false);
        assertEquals("http://accounts-dev.service.example/", ServiceUrls.getAccountServiceUrl());
        store("account_service", 2, false);
        assertEquals("http://127.0.0.1:9/account_service/", ServiceUrls.getAccountServiceUrl());
        store("userlibrary_service", 2, false);
        assertEquals("http://127.0.0.1:9/userlibrary_service/", ServiceUrls.getUserLibraryUrl());
        // no entry for the account service any more: production over https
        assertEquals("https://accounts.service.example/", ServiceUrls.getAccountServiceUrl());
    }

    @Test
    public void messageAndAnalyticsHonourTheirCustomUrl() {
        store("messageapi_service", 2, false);
        assertEquals("http://127.0.0.1:9/messageapi_service/", ServiceUrls.getMessageUrl());
        store("messageapi_service", 0, false);
        assertEquals("http://message.service.example/", ServiceUrls.getMessageUrl());
        store("analytic_service", 2, false);
        assertEquals("http://127.0.0.1:9/analytic_service/", ServiceUrls.getAnalyticsUrl());
        store("analytic_service", 0, false);
        assertEquals("http://analytics.service.example/", ServiceUrls.getAnalyticsUrl());
    }
}
