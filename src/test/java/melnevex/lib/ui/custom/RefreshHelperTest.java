package melnevex.lib.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class RefreshHelperTest {

    /**
     * A pull whose spinner updateRefreshing(false) stopped (SortableListFragment's stopLoading)
     * leaves later pulls reloading, once finishRefresh or the 20 s timeout has come.
     */
    @Test
    public void pullsAfterUpdateRefreshingStoppedTheSpinnerReloadAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeRefreshLayout layout = new SwipeRefreshLayout(activity);
        activity.setContentView(layout);
        int[] reloads = {0};
        RefreshHelper helper = new RefreshHelper(activity, layout, () -> reloads[0]++);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        for (int pull = 1; pull <= 3; pull++) {
            // the user's pull shows the spinner, then calls the listener
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
            assertEquals(pull, reloads[0]);
            helper.updateRefreshing(false);
            shadowOf(Looper.getMainLooper()).idle();
            if (pull == 1) {
                helper.finishRefresh(true);
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
            }
        }
    }
}
