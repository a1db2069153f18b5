/*
 * Fetches one page of the user's wished books. The constructor sets the authorize token, token
 * version and mature filter on the base request, and loadDataFromNetwork posts only the paging
 * window and the shared token context, returning GetUserWishBookInfoResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObRequestUserWishBookInfo extends BaseRestRequest<GetUserWishBookInfoResult> {
    private int _length;
    private int _start;

    public ObRequestUserWishBookInfo(String url, String appCode, int start, int length, String authorizeToken, int tokenVersion, boolean hideMature) {
        super(url, GetUserWishBookInfoResult.class, appCode);
        this._start = start;
        this._length = length;
        // The authorize token goes to the base request, not the body; the body carries only
        // tokenContext, start and length.
        setAuthorzieToken(authorizeToken);
        setTokenVersion(tokenVersion);
        setHideMature(hideMature);
    }

    @Override
    public GetUserWishBookInfoResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map params = new HashMap();
        params.put("tokenContext", dataTokenContext);
        params.put("start", this._start);
        params.put("length", this._length);
        return getCustomHeaderRest().postForObject(getUrl(), params, GetUserWishBookInfoResult.class);
    }
}
