package melnevex.lib.magazine.api;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.magazine.api.session.AuthContext;
import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

/**
 * Metadata search in a category by keyword, from offset start, at most length entries.
 */
public class MetaBookSearchRequest extends BaseRestSpiceRequest<MetaBookInfosResponse> {
    private static final String TOKEN_CONTEXT = "tokenContext";

    private String categoryCode;
    private String keyword;
    private int start;
    private int length;
    private AuthContext authContext;

    public MetaBookSearchRequest(String url, String categoryCode, String keyword, int start, int length, AuthContext authContext) {
        super(url, MetaBookInfosResponse.class);

        this.categoryCode = categoryCode;
        this.keyword      = keyword;
        this.start        = start;
        this.length       = length;
        this.authContext  = authContext;
    }

    @Override
    public MetaBookInfosResponse loadDataFromNetwork() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(TOKEN_CONTEXT, authContext.toMap());
        data.put("categoryCode", categoryCode);
        data.put("keyword", keyword);
        data.put("start", start);
        data.put("length", length);

        return getCustomHeaderRest().postForObject(getUrl(), data, MetaBookInfosResponse.class);
    }
}
