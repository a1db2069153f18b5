package melnevex.libv3.audiolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import melnevex.StartSupport;
import melnevex.libv3.ui.base.FragmentTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The audiobook store from the running app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class AudioStoreTest {

    /**
     * The app's audio/ link (tapped while the app runs) opens the audio store's tab; the audio stand
     * asks the widget host for its audiobooks.
     */
    @Test
    public void audioTabShowsTheStoresAudiobooks() throws Exception {
        // the widget host is a fixed URL: the start's fixed-host setting hands it to the server
        Application app = RuntimeEnvironment.getApplication();
        new melnevex.lib.v3.audio.player.PlaybackActivityTest().signOut();
        melnevex.libv3.PartSupport.bindServices(app);
        Activity tabs = StartSupport.startFromLauncher(app);
        StartSupport.settle(tabs, 4000);
        // the link tapped while the app runs
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(tabs,
                new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("melnevex://audio/")));
        java.util.List<String> texts = StartSupport.settle(tabs, 10000);
        // TabManager builds the audio store under the st_book tag (the audio tag builds the novel
        // store); with audio_shop_mode 1 it is the audio stand, which lists the widget host's
        // audiobooks in its AudioWidgetFragment.
        boolean shown = false;
        for (androidx.fragment.app.Fragment f : ((FragmentTabs) tabs).getSupportFragmentManager().getFragments()) {
            shown |= f instanceof melnevex.libv3.ui.feature.audio.AudioWidgetFragment && f.isVisible();
        }
        assertTrue(shown);
        // the stand's item views re-check their sample state each second, not back to back
        assertTrue(org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle());
        // each once: the grid's end asks for the page past the last audiobook, which holds none
        for (melnevex.server.DataSet.Item audio : StartSupport.server().getData().itemsOfType(melnevex.server.DataSet.AUDIO)) {
            assertEquals(texts.toString(), 1, java.util.Collections.frequency(texts, audio.title));
        }
        // the system restores the stand in a new process: the same audiobooks again
        texts = StartSupport.settle(melnevex.libv3.PartSupport.restore(tabs), 10000);
        for (melnevex.server.DataSet.Item audio : StartSupport.server().getData().itemsOfType(melnevex.server.DataSet.AUDIO)) {
            assertTrue(texts.toString(), texts.contains(audio.title));
        }
    }
}
