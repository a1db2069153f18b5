package melnevex.lib.v3.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import melnevex.StartSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The manifest's HandleInfoMainActivity (nothing in the tree starts it) starts by its name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class HandleInfoMainActivityTest {

    @Test
    public void startsFromItsManifestEntry() {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), HandleInfoMainActivity.class.getName());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        assertFalse(Robolectric.buildActivity(HandleInfoMainActivity.class, intent).setup().get().isFinishing());
    }
}
