package melnevex.libv3.servicemanager;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melnevex.lib.analytic.LaunchItem;
import melnevex.libv3.download.callback.DownloadCallbackAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkHandlerTest {

    /** parseUrl reports each query pair of a link as its key and its value, without the "=". */
    @Test
    public void parseUrlReportsTheQueryValues() {
        final List<String> pairs = new ArrayList<>();
        new DeepLinkHandler(null, RuntimeEnvironment.getApplication(), null, new DownloadCallbackAdapter() {
            @Override
            public void onListLoaded(String url, String key, String value, List<LaunchItem> rest) {
                pairs.add(key + " " + value);
                for (LaunchItem item : rest) {
                    pairs.add(item.getKey() + " " + item.getValue());
                }
            }
        }).parseUrl("me://m/x?a=1&b=2");
        assertEquals(Arrays.asList("a 1", "b 2"), pairs);
    }
}
