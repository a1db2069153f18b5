/*
 * Builds library list URLs from the account service base, the user id, the app data file name and
 * an item type, and wraps each one in a LibraryItemRequest.
 */
package app.library.data;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.app.AppConfig;

public class LibraryUrlFactory {

    private final static String LIBRARY_SVC_DEV_URL = "https://content-service.example/";
    private final static String USER_API_URL = "https://account-service.example/";
    public static final String TYPE_ALL = "all";
    public static final String TYPE_BOOK = "book";
    public static final String TYPE_MAGAZINE = "magazine";
    public static final String TYPE_AUDIO = "audio";
    private final static String USER_PATH = "user/";
    private final static String LIBRARY_PATH = "library/";
    /**
     * Computed once when the class loads, so AppConfig must already return the data file name by
     * then.
     */
    private static final String APP_PATH = "/app/" + AppConfig.getInstance().getDataFileName() + "/";
    private static LibraryUrlFactory instance;

    public static LibraryUrlFactory getInstance() {
        if (instance == null) {
            instance = new LibraryUrlFactory();
        }

        return instance;
    }

    /**
     * For userId "42" and TYPE_BOOK the URL is the account base followed by user/42/app/<data file
     * name>/library/book. itemType is appended as given, so any TYPE_ constant or other string is
     * accepted.
     */
    public SpringAndroidSpiceRequest<LibraryItemListResponse> createLibraryItemRequest(String userId, String itemType) {
        String url = USER_API_URL + USER_PATH + userId + APP_PATH + LIBRARY_PATH + itemType;
        return new LibraryItemRequest(url);
    }
}
