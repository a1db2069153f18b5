package melnevex.libv3.ui.base;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import melnevex.StartSupport;
import melnevex.libv3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * FreeTrialActivity (nothing in the tree starts it: started by its class, as the manifest
 * declares it): the free-trial offer with its Facebook and "later" choices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class FreeTrialActivityTest {

    @Test
    public void theOfferShowsAndLaterClosesIt() throws Exception {
        StartSupport.bindServices(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(FreeTrialActivity.class).setup().get();
        assertTrue(UiBaseSupport.texts(activity.findViewById(R.id.facebook)).contains(activity.getString(R.string.facebook)));

        activity.findViewById(R.id.later).performClick();
        assertTrue(activity.isFinishing());
    }
}
