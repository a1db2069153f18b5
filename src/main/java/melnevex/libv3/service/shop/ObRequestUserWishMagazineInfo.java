/*
 * Fetches one page of the user's wished magazines in the same way as the book variant. The token,
 * token version and hideMature are applied to the base request at construction, and the body holds
 * only the shared token context, start and length, decoded as GetUserWishMagazineInfoResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObRequestUserWishMagazineInfo extends BaseRestRequest<GetUserWishMagazineInfoResult> {
    private int _length;
    private int _start;

    /**
     * The caller supplies tokenVersion rather than having it fixed, unlike the preview request,
     * which always uses 2; start comes before length.
     */
    public ObRequestUserWishMagazineInfo(String url, String appCode, int start, int length, String authorizeToken, int tokenVersion, boolean hideMature) {
        super(url, GetUserWishMagazineInfoResult.class, appCode);
        this._start = start;
        this._length = length;
        setAuthorzieToken(authorizeToken);
        setTokenVersion(tokenVersion);
        setHideMature(hideMature);
    }

    @Override
    public GetUserWishMagazineInfoResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map params = new HashMap();
        params.put("tokenContext", dataTokenContext);
        params.put("start", this._start);
        params.put("length", this._length);
        return getCustomHeaderRest().postForObject(getUrl(), params, GetUserWishMagazineInfoResult.class);
    }
}
