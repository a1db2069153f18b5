/*
 * Builds the collection get and sync requests against the host from
 * ServiceUrls.getCollectionUrl(), in app-first order such as base + "app/x1/user/42/collection".
 * Both methods share that prefix; sync appends /sync and carries the matched library entries as
 * its body. The base URL is read afresh on every call, and no state is kept between calls.
 */
package melnevex.lib.ookbeeme.service.libraryapi;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.List;

import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.request.CollectionLibraryGetInfoRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.CollectionLibrarySyncRequest;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;

public class CollectionLibraryAPIService {

    /**
     * PATH_USER has slashes on both sides because it sits between the appId and the userId. The
     * base must end with a slash, since PATH_APP is appended directly after it.
     */
    private final String PATH_APP = "app/";
    private final String PATH_USER = "/user/";
    private final String ACTION_COLLECTION = "/collection";
    private final String ACTION_SYNC = "/sync";

    private String getUrlapiPath() {
        return ServiceUrls.getCollectionUrl();
    }


    public SpringAndroidSpiceRequest<CollectionLibraryCore> requestGetCollectionLibrary(int userId, String appId, String accessToken) {
        // Example: userId 42, appId x1 gives base + "app/x1/user/42/collection".
        final String url = getUrlapiPath()
                + PATH_APP + appId
                + PATH_USER + userId
                + ACTION_COLLECTION;

        return new CollectionLibraryGetInfoRequest(url, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<CollectionLibraryCore> requestSyncCollectionLibrary(int userId, String appId, String accessToken, List<UserMatchingLibraryInfo> body) {
        // Same prefix as the get request, with /sync appended, so only the suffix and the body
        // differ.
        final String url = getUrlapiPath()
                + PATH_APP + appId
                + PATH_USER + userId
                + ACTION_COLLECTION + ACTION_SYNC;

        return new CollectionLibrarySyncRequest(url, appId, accessToken, body);
    }


}
