package melnevex.lib.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import melnevex.lib.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void closeButtonOfTheInflatedLayoutFinishesTheSettings() {
        try (ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup()) {
            SettingActivity activity = controller.get();
            Button close = activity.findViewById(AppResources.ViewIds.close_button);
            assertFalse(activity.isFinishing());
            close.performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
