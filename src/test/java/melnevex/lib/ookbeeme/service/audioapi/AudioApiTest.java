package melnevex.lib.ookbeeme.service.audioapi;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import melnevex.StartSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The audio service's models and loaders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class AudioApiTest {

    @Test
    public void aLibraryAudiobooksChapterKeepsItsFileUrl() throws Exception {
        LibraryAudioInfo info = new ObjectMapper().readValue("{\"audioId\":77,\"chapters\":[{\"No\":1,\"name\":\"One\","
                + "\"duration\":60,\"format\":\"mp3\",\"fileUrl\":\"https://audio.example/77/1.mp3\"}]}", LibraryAudioInfo.class);

        assertEquals("https://audio.example/77/1.mp3", info.getChapters().get(0).fileUrl);
    }
}
