/*
 * Builds per-audio-book URLs on the account service and wraps each in its own request type:
 * chapters, download files or content revision. All three share the path user/<userId>/app/<data
 * file name>/ followed by library/audio/<audioBookId>, and they differ only in the final suffix.
 */
package app.library.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileListResponse;
import melnevex.lib.ookbeeme.service.audioapi.FeaturedListLoader;

public class AudioRequestFactory {
    private final static String LIBRARY_SVC_URL = "https://content-service.example/";

    private final static String USER_API_URL = "https://account-service.example/";
    private final static String USER_PATH = "user/";
    private final static String ITEM_CODE_PATH = "itemCode/";
    private final static String LIBRARY_SUFFIX = "/library";
    private final static String AUDIO_SUFFIX = "/audio";
    private final static String CHAPTERS_SUFFIX = "/chapters";
    private final static String DOWNLOAD_SUFFIX = "/download";
    private final static String REVISION_SUFFIX = "/revision";
    /**
     * Evaluated once at class load from AppConfig. It ends in a slash and LIBRARY_SUFFIX begins
     * with one, so the joined path holds two slashes at that point.
     */
    private static final String APP_PATH = "/app/" + AppConfig.getInstance().getDataFileName() + "/";

    private static AudioRequestFactory instance;

    public static AudioRequestFactory getInstance() {
        if (instance == null) {
            instance = new AudioRequestFactory();
        }

        return instance;
    }

    public SpringAndroidSpiceRequest<FeaturedListLoader> createAudioChaptersRequest(int userId, int audioBookId) {
        // For userId 7 and audioBookId 15 the URL is the account base followed by user/7/app/<data
        // file name>//library/audio/15/chapters.
        String url = USER_API_URL + USER_PATH + userId +  APP_PATH +LIBRARY_SUFFIX + AUDIO_SUFFIX + "/" + audioBookId + CHAPTERS_SUFFIX;
        return new AudioChaptersRequest(url);
    }

    public SpringAndroidSpiceRequest<AudioFileListResponse> createAudioDownloadRequest(int userId, int audioBookId) {
        String url = USER_API_URL + USER_PATH + userId +  APP_PATH +LIBRARY_SUFFIX + AUDIO_SUFFIX + "/" + audioBookId + DOWNLOAD_SUFFIX;
        return new AudioDownloadRequest(url);
    }

    /**
     * Takes the ids as strings, unlike the two int-based methods, and returns an
     * AudioRevisionRequest whose response carries a ContentRevisionInfo.
     */
    public SpringAndroidSpiceRequest<AudioRevisionResponse> createAudioRevisionRequest(String userId, String audioBookId) {
        String url = USER_API_URL + USER_PATH + userId +  APP_PATH +LIBRARY_SUFFIX + AUDIO_SUFFIX + "/" + audioBookId + REVISION_SUFFIX;
        return new AudioRevisionRequest(url);
    }
}
