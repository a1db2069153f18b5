package melnevex.libv3.audio.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;

import melnevex.StartSupport;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.v3.audio.player.PlaybackActivityTest;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Deleting the downloads of books opened without being in the library (PlaybackIntentHelper and
 * BuffetAudioLauncher register them as temporary): the non-audio pass keeps an audiobook's
 * chapters, the full pass deletes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class TempFileRemoverTest {

    @After
    public void signOut() {
        new PlaybackActivityTest().signOut();
    }

    @Test
    public void audiobookChaptersGoOnlyWithTheFullPass() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlaybackActivityTest.signIn(1);
        UserLibraryInfo info = new UserLibraryInfo();
        info.setItemType(UserLibraryInfo.TYPE_AUDIO);
        info.setIssueCode("3002");
        info.setMagazineIssueType(3);
        File chapter = new File(BookFileStorage.ensureAudioDir("3002"), "1.mp3");
        try (FileOutputStream out = new FileOutputStream(chapter)) {
            out.write(new byte[2048]);
        }
        TempFileRemover remover = TempFileRemover.getInstance(app);
        remover.addTemp(info);

        assertTrue(remover.removeNonAudioTemps(true));
        assertTrue(chapter.exists());
        assertTrue(remover.removeAllTemps(true));
        assertFalse(chapter.exists());
    }
}
