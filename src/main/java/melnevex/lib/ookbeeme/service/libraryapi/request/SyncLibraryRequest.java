/*
 * Syncs library items. The constructor selects token version 2 and takes the access token from the
 * current session. loadDataFromNetwork POSTs the item list under the key "Items" through the
 * custom-header REST template and returns the body parsed as a ValueBooleanCore.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.SyncLibraryRequestIncludeAudioInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

public class SyncLibraryRequest extends BaseRestRequest<ValueBooleanCore> {

    private List<SyncLibraryRequestIncludeAudioInfo> listSyncLibrary;

    public SyncLibraryRequest(String url, String extraInfo
                                , List<SyncLibraryRequestIncludeAudioInfo> listSyncLibrary) {
        super(url, ValueBooleanCore.class, extraInfo);

        this.listSyncLibrary = listSyncLibrary;
        setTokenVersion(TOKEN_VERSION_2);
        setAuthorzieToken(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        Map<String, Object> paramsMap = new HashMap<>();
        // The list is turned into an array only when sending, so later changes to it reach a
        // repeated call. An empty list sends an empty array, and a null list throws here.
        paramsMap.put("Items",listSyncLibrary.toArray(new SyncLibraryRequestIncludeAudioInfo[listSyncLibrary.size()]));
        return getCustomHeaderRest().postForObject(getUrl(),paramsMap, ValueBooleanCore.class);
    }
}
