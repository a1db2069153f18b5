package melnevex.lib.ookbeeme.service.audioapi;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import melnevex.StartSupport;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.SpiceTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    @Test
    public void theGetLoaderSendsAGet() throws Exception {
        final String[] method = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            method[0] = exchange.getRequestMethod();
            byte[] body = "{\"isSuccess\":true}".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            JsonErrorSpiceRequest spice = SpiceTestSupport.start(RuntimeEnvironment.getApplication());
            String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/library/77";

            SpiceTestSupport.load(spice, new TokenBookLoaderGet(url, StorageHelper.folderName, "token", 2)).ok();

            assertEquals("GET", method[0]);
        } finally {
            server.stop(0);
        }
    }
}
