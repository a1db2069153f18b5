/*
 * Requests details for a batch of magazine issues by posting the issue codes as an array with the
 * shared token context, and returns the decoded MagazineIssueRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObMagazineIssueRequest extends BaseRestRequest<MagazineIssueRequestResult> {
    private List<String> _itemCode;

    public ObMagazineIssueRequest(String url, String appCode, List<String> itemCodes) {
        super(url, MagazineIssueRequestResult.class, appCode);
        this._itemCode = itemCodes;
    }

    @Override
    public MagazineIssueRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map params = new HashMap();
        params.put("tokenContext", dataTokenContext);
        // The codes go under magazineIssueCodes. The list is read at send time, so changes made to
        // it after construction are sent, and a null list fails here with NullPointerException.
        params.put("magazineIssueCodes", this._itemCode.toArray());
        return getCustomHeaderRest().postForObject(getUrl(), params, MagazineIssueRequestResult.class);
    }
}
