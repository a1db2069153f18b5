package melnevex.lib.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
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

    /** The storage page whose reset ends at its data wipe, before the app's restart would end the test too. */
    public static class StoragePage extends melnevex.libv3.ui.base.setting.HelpFragment {
        static final CountDownLatch wiped = new CountDownLatch(1);

        @Override
        protected void resetAppData() {
            getActivity().getPackageName(); // what the page's wipe reads first
            wiped.countDown();
        }
    }

    /** The reset dialog, restored by the system in a new process, keeps its header color and confirms the page's reset. */
    @Test
    public void aRestoredResetDialogKeepsItsColorAndResetsThePage() throws Exception {
        FragmentActivity tabs = melnevex.libv3.ui.UiSupport.start();
        tabs.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new StoragePage(), "STORAGE").commitNow();
        tabs.findViewById(R.id.action_reset_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentActivity again = (FragmentActivity) melnevex.libv3.PartSupport.restore(tabs);
        ResetDataDialog dialog = (ResetDataDialog) again.getSupportFragmentManager().findFragmentByTag("STORAGE")
                .getChildFragmentManager().getFragments().get(0);
        View header = dialog.getDialog().findViewById(R.id.header);
        assertEquals(again.getColor(R.color.reset_dialog_color), ((ColorDrawable) header.getBackground()).getColor());
        ((EditText) dialog.getDialog().findViewById(R.id.confirmInput)).setText("Yes");
        dialog.getDialog().findViewById(R.id.confirmButton).performClick();
        assertTrue(StoragePage.wiped.await(5, java.util.concurrent.TimeUnit.SECONDS));
    }
}
