/*
 * Posts a paged request for items related to one book and maps the reply to ListBookRelateResult.
 * Its constructor selects token version 2 and sets an authorization token read from the current
 * user session. That read happens at construction, so a session with an account and token must
 * already exist then. The body carries the token context, start, length and book code.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;

public class ObDetailBookRelatedRequest extends BaseRestRequest<ListBookRelateResult> {

    private int mStart, mLength;
    private String mBookCode;

    public ObDetailBookRelatedRequest(String tag, String url, String bookCode, int start, int length) {
        super(tag, ListBookRelateResult.class, url);
        setTokenVersion(2);
        this.mStart = start;
        this.mLength = length;
        this.mBookCode = bookCode;
        setAuthorzieToken(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
    }

    @Override
    public ListBookRelateResult loadDataFromNetwork() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("tokenContext", ObServiceContext.getInstance().getDataTokenContext());
        params.put("start", mStart);
        params.put("length", mLength);
        params.put("bookCode", mBookCode);
        return getCustomHeaderRest().postForObject(getUrl(), params, ListBookRelateResult.class);
    }
}
