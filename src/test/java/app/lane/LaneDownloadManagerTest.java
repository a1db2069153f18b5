package app.lane;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.library.model.Issue;
import app.library.model.Lane;

import melnevex.StartSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * High priority for one lane pauses the other lanes' downloads and keeps its own running; ending
 * it resumes them. LaneDownload.isRunning reports the paused flag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class LaneDownloadManagerTest {

    @Test
    public void highPriorityPausesOtherLanes() {
        LaneDownloadManager manager = LaneDownloadManager.getInstance();
        LaneDownload chosen = manager.startLane(RuntimeEnvironment.getApplication(),
                new Lane("isbn-chosen", null, null), new Issue());
        LaneDownload other = manager.startLane(RuntimeEnvironment.getApplication(),
                new Lane("isbn-other", null, null), new Issue());

        manager.activateHighPriority("isbn-chosen");
        assertFalse(chosen.isRunning());
        assertTrue(other.isRunning());

        manager.deactivateHighPriority();
        assertFalse(other.isRunning());
    }
}
