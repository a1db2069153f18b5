/*
 * Sends one book or issue code under a field name chosen by content type, together with the shared
 * token context, and returns the decoded ObIsUerWishRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObRequestIsUserWishInfo extends BaseRestRequest<ObIsUerWishRequestResult> {
    private String _code;
    private int _type;

    public ObRequestIsUserWishInfo(String url, String appCode, String code, int type, boolean hideMature) {
        super(url, ObIsUerWishRequestResult.class, appCode);
        // hideMature is handed to the base request before the fields are set; its effect lies in
        // BaseRestRequest, not in this body.
        setHideMature(hideMature);
        this._code = code;
        this._type = type;
    }

    @Override
    public ObIsUerWishRequestResult loadDataFromNetwork() throws Exception {
        // BOOK and NOVEL both send the code as bookCode, and every other type sends it as
        // issueCode. For example, a magazine type with code "I9" sends {"issueCode":"I9"}.
        String key = (this._type == ContentType.BOOK.getIntValue() || this._type == ContentType.NOVEL.getIntValue())
                ? "bookCode" : "issueCode";
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map params = new HashMap();
        params.put("tokenContext", dataTokenContext);
        params.put(key, this._code);
        return getCustomHeaderRest().postForObject(getUrl(), params, ObIsUerWishRequestResult.class);
    }
}
