/*
 * Sends collection changes as a POST whose "items" array holds one map per
 * UserMatchingLibraryInfo, and returns the resulting CollectionLibraryCore. Each map carries the
 * collection id, its name, the action time, an action code and the issue codes of the books in
 * that collection. The list is read only inside loadDataFromNetwork, so it must be non-null by
 * then.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionDetailInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryCore;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;

public class CollectionLibrarySyncRequest extends BaseRestRequest<CollectionLibraryCore> {
    private List<UserMatchingLibraryInfo> listInfo;
    public CollectionLibrarySyncRequest(String TAG,String pVersionUrl, String mAuthorizedToken, List<UserMatchingLibraryInfo> pList) {
        super(TAG,CollectionLibraryCore.class, pVersionUrl);
        listInfo = pList;
        setAuthorzieToken(mAuthorizedToken);
        setTokenVersion(TOKEN_VERSION_2);
    }
    /**
     * Keys are sent exactly as spelled, including the capitalized "CollectionId" and "BookCodes",
     * so renaming a key changes what the server receives.
     */
    private ArrayList<HashMap<String, Object>> convertToArrayHashmap(List<UserMatchingLibraryInfo> pItemList){
        ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
        for (UserMatchingLibraryInfo item: pItemList) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            ArrayList<String> mBookCodes = new ArrayList<String>();
            // An item whose detail list is empty still gets a "BookCodes" entry; it is simply an
            // empty list.
            for (CollectionDetailInfo colDetail :  item.getCollectionDetailInfoList()) {
                 mBookCodes.add(colDetail.getIssueCode());
            }
            hashMap.put("CollectionId", item.getCollectionId());
            hashMap.put("collectionName", item.getShelfName());
            hashMap.put("actionTimeUtc", item.getSyncTimeUtc());
            // The status is sent as the decimal string of its numeric value; for example, a value
            // of 2 becomes "2".
            hashMap.put("action", String.valueOf(item.getStatus().getValue()));
            hashMap.put("BookCodes", mBookCodes);
            mList.add(hashMap);
        }
        return mList;
    }
    @Override
    public CollectionLibraryCore loadDataFromNetwork() throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("items", convertToArrayHashmap(listInfo));

        CollectionLibraryCore resultObject = getCustomHeaderRest().postForObject(getUrl(), body, CollectionLibraryCore.class);
        return resultObject;
    }
}
