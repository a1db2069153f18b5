package melnevex.lib.magazine.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.magazine.api.session.AuthContext;
import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class MagazineIssueInfosRequest extends BaseRestSpiceRequest<MagazineIssueInfosResponse> {
    private static final String TOKEN_CONTEXT = "tokenContext";
    private static final String CODES         = "magazineIssueCodes";

    private List<String> codes;
    private AuthContext authContext;

    public MagazineIssueInfosRequest(String url, List<String> codes, AuthContext authContext) {
        super(url, MagazineIssueInfosResponse.class);

        this.codes       = codes;
        this.authContext = authContext;
    }

    /**
     * Body is {"tokenContext": {TokenKey, IsTestUser, AppCode}, "magazineIssueCodes": [codes]}.
     */
    @Override
    public MagazineIssueInfosResponse loadDataFromNetwork() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(TOKEN_CONTEXT, authContext.toMap());
        data.put(CODES, codes.toArray());

        return getCustomHeaderRest().postForObject(getUrl(), data, MagazineIssueInfosResponse.class);
    }
}
