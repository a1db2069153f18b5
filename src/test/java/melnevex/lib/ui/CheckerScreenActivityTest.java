package melnevex.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import melnevex.lib.app.AppConfig;
import melnevex.lib.device.StorageHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The screen check: portrait size, then landscape size, saved to the screen config, then OK. */
@RunWith(RobolectricTestRunner.class)
public class CheckerScreenActivityTest {

    @Test
    public void measuresBothOrientationsSavesThemAndReturnsOk() throws Exception {
        AppConfig.init(RuntimeEnvironment.getApplication());
        StorageHelper.initialize(AppConfig.defaultName);
        ActivityController<CheckerScreenActivity> controller = Robolectric.buildActivity(CheckerScreenActivity.class).setup();
        CheckerScreenActivity activity = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // the system turns the screen
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertTrue(controller.get() == activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(StorageHelper.getRootDir(), "screen_config.dat").toPath()), StandardCharsets.UTF_8));
        assertEquals(StorageHelper.landscapeWidth, saved.getInt("hori_screen_width"));
        assertEquals(StorageHelper.portraitWidth, saved.getInt("verti_screen_width"));
        AlertDialog ready = (AlertDialog) ShadowDialog.getLatestDialog();
        ready.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
