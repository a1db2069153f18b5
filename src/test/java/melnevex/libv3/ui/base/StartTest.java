package melnevex.libv3.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.util.List;

import melnevex.StartSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class StartTest {

    @Test
    public void launcherIntentReachesTheTabsWithTheFirstTabShowingTheServersBooks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartSupport.bindServices(app);

        assertEquals(Splashscreen.class.getName(), app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        Activity activity = StartSupport.startFromLauncher(app);
        assertEquals(FragmentTabs.class, activity.getClass());

        List<String> texts = StartSupport.settle(activity, 15000);
        String book = StartSupport.server().getData().items.get("B1001").title;
        assertTrue("visible texts: " + texts, texts.contains(book));
    }
}
