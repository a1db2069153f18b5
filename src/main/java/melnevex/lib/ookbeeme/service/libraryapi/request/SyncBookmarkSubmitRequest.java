/*
 * Submits a new bookmark by POSTing its name, page index, chapter index, page count and type, read
 * from a SubmitSyncBookMarkRequestInfo, and returns the server's ValueBooleanCore.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.SubmitSyncBookMarkRequestInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

public class SyncBookmarkSubmitRequest extends BaseRestRequest<ValueBooleanCore> {
    /**
     * Package-private and read only in loadDataFromNetwork. It must be non-null by then, or the
     * getter calls throw.
     */
    SubmitSyncBookMarkRequestInfo requestInfo;
    public SyncBookmarkSubmitRequest(String TAG,String pVersionUrl, String mAuthorizedToken, SubmitSyncBookMarkRequestInfo pRequestInfo) {
        super(TAG,ValueBooleanCore.class, pVersionUrl);

        setAuthorzieToken(mAuthorizedToken);
        setTokenVersion(TOKEN_VERSION_2);
        requestInfo = pRequestInfo;
    }
    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        Map<String, Object> body = new HashMap<>();

        // Values go into the map as the getters return them, so their types decide how each field
        // is written into the body.
        body.put("markName", requestInfo.getMarkName());
        body.put("pageIndex", requestInfo.getPageIndex());
        body.put("chapterIndex", requestInfo.getChapterIndex());
        body.put("amountPage", requestInfo.getAmountPage());
        body.put("type", requestInfo.getType());

        ValueBooleanCore resultObject = getCustomHeaderRest().postForObject(getUrl(), body,ValueBooleanCore.class);
        return resultObject;

    }
}
