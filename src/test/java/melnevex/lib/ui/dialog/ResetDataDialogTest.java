package melnevex.lib.ui.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import melnevex.StartSupport;
import melnevex.libv3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class ResetDataDialogTest {

    @Test
    public void aResetThatEndsAfterTheScreenWentToTheBackgroundClosesTheDialog() throws Exception {
        final CountDownLatch stopped = new CountDownLatch(1);
        final AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try (ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup()) {
            // the listener holds the wipe until the user has sent the app to the background
            ResetDataDialog dialog = ResetDataDialog.newInstance(() -> {
                try {
                    stopped.await();
                } catch (InterruptedException ignored) {
                }
            }, Color.BLACK);
            dialog.show(controller.get().getSupportFragmentManager(), "reset");
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) dialog.getDialog().findViewById(R.id.confirmInput)).setText("Yes");
            dialog.getDialog().findViewById(R.id.confirmButton).performClick();
            controller.pause().stop();
            stopped.countDown();

            long end = System.currentTimeMillis() + 5000;
            while (crash.get() == null && dialog.isAdded() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNull(crash.get());
            assertFalse(dialog.isAdded());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
