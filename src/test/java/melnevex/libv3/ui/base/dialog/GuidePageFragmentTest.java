package melnevex.libv3.ui.base.dialog;

import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.PartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A page of the guide (GuideDialog's pager builds them), shown in FragmentTabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class GuidePageFragmentTest {

    /** The system's restore of the screen (its process ended) re-creates the page, which shows the same page. */
    @Test
    public void aRestoredGuidePageShowsItsOwnPage() throws Exception {
        FragmentActivity tabs = (FragmentActivity) PartSupport.startTabs(RuntimeEnvironment.getApplication());
        StartSupport.settle(tabs, 5000);
        tabs.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, new GuidePageFragment(1, Configuration.ORIENTATION_PORTRAIT), "guide").commitNow();
        FragmentActivity again = (FragmentActivity) PartSupport.restore(tabs);
        List<String> texts = StartSupport.visibleTexts(again.getSupportFragmentManager().findFragmentByTag("guide").getView());
        assertTrue(texts.toString(), texts.contains(tabs.getString(ResourceIds.StringIds.guideTitlePage1)));
    }
}
