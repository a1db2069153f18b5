package melnevex.libv3.audio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import melnevex.StartSupport;

import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * StartSupport.settle for screens with the audio item views: each FeatureBookAudioItemView
 * re-posts its sample-state check with no delay, so the main looper is never idle and idleFor
 * never returns. This runs a bounded number of tasks per step of the clock instead.
 */
public final class BusyLooper {

    private BusyLooper() {
    }

    public static List<String> settle(Activity activity, long maxMillis) throws InterruptedException {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        List<String> texts = StartSupport.visibleTexts(activity.getWindow().getDecorView());
        long end = System.currentTimeMillis() + maxMillis;
        long stableSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            for (int i = 0; i < 500 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            List<String> now = StartSupport.visibleTexts(activity.getWindow().getDecorView());
            if (!now.equals(texts)) {
                texts = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 2500) {
                break;
            }
        }
        return texts;
    }
}
