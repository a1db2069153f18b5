/*
 * Renames collections on the server by POSTing the entries of a UserMatchingLibraryInfo list under
 * an "items" key, and reads back a ValueBooleanCore. The constructor keeps the list and sets the
 * token. loadDataFromNetwork converts the list into plain string maps only when it runs, so the
 * list's contents at send time are what get sent.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;

import org.json.JSONArray;

import org.springframework.util.LinkedMultiValueMap;

public class CollectionLibraryRenameRequest extends BaseRestRequest<ValueBooleanCore> {

    /**
     * Held by reference, not copied. It must be non-null when loadDataFromNetwork runs, because
     * the conversion loop iterates over it.
     */
    private List<UserMatchingLibraryInfo> listInfo;
    public CollectionLibraryRenameRequest(String TAG,String pVersionUrl, String mAuthorizedToken, List<UserMatchingLibraryInfo> pList) {
        super(TAG,ValueBooleanCore.class, pVersionUrl);

        listInfo = pList;

        setAuthorzieToken(mAuthorizedToken);
        setTokenVersion(TOKEN_VERSION_2);
    }
    /**
     * Builds one map per item holding the old name, the new name and the sync timestamp. An empty
     * list gives an empty array, so the body becomes {"items": []}.
     */
    private ArrayList<HashMap<String, String>> convertToArrayHashmap(List<UserMatchingLibraryInfo> pItemList){
        ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
        LinkedMultiValueMap<String, UserMatchingLibraryInfo> msource = new LinkedMultiValueMap<String, UserMatchingLibraryInfo>();
        for (UserMatchingLibraryInfo item: pItemList) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("oldCollectionName", item.getOldShelfName());
            hashMap.put("newCollectionName", item.getShelfName());
            hashMap.put("syncTimeStamp", item.getSyncTimeUtc());
            mList.add(hashMap);
        }
        return mList;
    }
    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        Map<String, Object> body = new HashMap<>();
        JSONArray arr = new JSONArray();
        body.put("items", convertToArrayHashmap(listInfo));

        ValueBooleanCore resultObject = getCustomHeaderRest().postForObject(getUrl(), body,ValueBooleanCore.class);
        return resultObject;
    }
}
