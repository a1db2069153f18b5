package melnevex.lib.v3.audio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

import melnevex.lib.app.AppConfig;
import melnevex.lib.audio.download.AudioBook;
import melnevex.lib.audio.download.AudioChapter;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.AppContext;
import melnevex.lib.ookbeeme.service.audioapi.LibraryAudioInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    @Test
    public void boundServiceTakesTheOpenBookAndKeepsASeekUntilThePlayerIsReady() {
        Context app = RuntimeEnvironment.getApplication();
        AppConfig.init(app);
        StorageHelper.initialize(AppConfig.defaultName);
        AppContext.init();
        LibraryAudioInfo info = new LibraryAudioInfo();
        info.setAudioId(77);
        AudioBook book = new AudioBook(info);
        book.setChapters(Arrays.asList(new AudioChapter(1, "https://audio.example/77/one.mp3?t=1", "00"),
                new AudioChapter(2, "https://audio.example/77/two.mp3", "00")));
        book.setInstance();

        // PlaybackActivity binds with BIND_AUTO_CREATE and takes the service from the LocalBinder.
        MusicService created = Robolectric.buildService(MusicService.class).create().get();
        MusicService service = ((MusicService.LocalBinder) created.onBind(new Intent(app, MusicService.class))).getService();

        assertSame(MusicService.getInstance(), service);
        assertSame(book, service.getAudioBook());
        assertEquals(2, service.getTracks().size());
        assertEquals("one.mp3", service.getTracks().get(0).getSourceFile().getName());
        assertEquals(0, service.getChapterIndex());
        assertFalse(service.isPlaying());

        service.seekTo(42, true);
        assertEquals(42, service.getCurrentPosition());
        assertFalse(service.isPlaying());
    }

    @Test
    public void nextAndPreviousStayWithinTheBooksChapters() {
        Context app = RuntimeEnvironment.getApplication();
        AppConfig.init(app);
        StorageHelper.initialize(AppConfig.defaultName);
        AppContext.init();
        LibraryAudioInfo info = new LibraryAudioInfo();
        info.setAudioId(78);
        AudioBook book = new AudioBook(info);
        book.setChapters(Arrays.asList(new AudioChapter(1, "https://audio.example/78/1.mp3", "00"),
                new AudioChapter(2, "https://audio.example/78/2.mp3", "00"),
                new AudioChapter(3, "https://audio.example/78/3.mp3", "00")));
        book.setInstance();
        org.robolectric.android.controller.ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
        MusicService service = controller.get();

        service.playPrevious();
        assertEquals(0, service.getChapterIndex());
        service.playNext(false);
        service.playNext(false);
        assertEquals(2, service.getChapterIndex());
        service.playNext(false);
        assertEquals(2, service.getChapterIndex());
        service.playChapter(3);
        service.playChapter(-1);
        assertEquals(2, service.getChapterIndex());
        service.playPrevious();
        assertEquals(1, service.getChapterIndex());
        service.playChapter(0);
        assertEquals(0, service.getChapterIndex());
        controller.destroy();
    }
}
