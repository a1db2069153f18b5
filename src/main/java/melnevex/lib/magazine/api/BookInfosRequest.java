package melnevex.lib.magazine.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.magazine.api.session.AuthContext;
import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class BookInfosRequest extends BaseRestSpiceRequest<BookInfosResponse> {
    private static final String TOKEN_CONTEXT = "tokenContext";
    private static final String CODES         = "bookCodes";

    private List<String> codes;
    private AuthContext authContext;

    public BookInfosRequest(String url, List<String> codes, AuthContext authContext) {
        super(url, BookInfosResponse.class);

        this.codes       = codes;
        this.authContext = authContext;
    }

    /**
     * Body is {"tokenContext": {TokenKey, IsTestUser, AppCode}, "bookCodes": [codes]}.
     */
    @Override
    public BookInfosResponse loadDataFromNetwork() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(TOKEN_CONTEXT, authContext.toMap());
        data.put(CODES, codes.toArray());

        return getCustomHeaderRest().postForObject(getUrl(), data, BookInfosResponse.class);
    }
}
