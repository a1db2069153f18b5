package melnevex.libv3.topchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.PartSupport;
import melnevex.libv3.R;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The top chart of a content type, as the top-chart tab builds it
 * (TopchartFragment.newInstance(type)) inside FragmentTabs: the categories, the payment kinds
 * and the chart of the first of each, from stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class TopchartTest {

    @Test
    public void bookTopChartShowsThePaidBooksBestRatedFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity tabs = PartSupport.startTabs(app);
        StartSupport.settle(tabs, 5000);

        ((FragmentActivity) tabs).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, TopchartFragment.newInstance(ContentType.BOOK)).commitNow();
        List<String> texts = StartSupport.settle(tabs, 10000);

        List<DataSet.Item> paid = new ArrayList<>();
        for (DataSet.Item book : StartSupport.server().getData().itemsOfType(DataSet.BOOK)) {
            if (book.price > 0) {
                paid.add(book);
            }
        }
        paid.sort((a, b) -> Double.compare(b.rating, a.rating));
        List<String> shown = new ArrayList<>();
        for (String text : texts) {
            for (DataSet.Item book : StartSupport.server().getData().itemsOfType(DataSet.BOOK)) {
                if (text.equals(book.title)) {
                    shown.add(text);
                }
            }
        }
        assertTrue(texts.toString(), texts.contains("All"));
        assertTrue(texts.toString(), texts.contains("Paid"));
        assertFalse(texts.toString(), shown.isEmpty());
        for (int i = 0; i < shown.size(); i++) {
            assertEquals(paid.get(i).title, shown.get(i));
        }
    }
}
