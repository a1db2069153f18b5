/*
 * Uses the same keyword search shape as the book search, posting the sort id, paging window and
 * keyword with the shared token context, but decodes the reply into its own result type.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObSearchDisneyInfo extends BaseRestRequest<SearchDisneyInfoResult> {
    private int length;
    private int start;
    private String keyword;
    private String sortId;

    /**
     * Arguments run keyWord, sortId, length, start; passing start and length in the other order
     * requests the wrong page without any error.
     */
    public ObSearchDisneyInfo(String url, String appCode, String keyWord, String sortId, int length, int start, boolean hideMature) {
        super(url, SearchDisneyInfoResult.class, appCode);
        setHideMature(hideMature);
        this.length = length;
        this.start = start;
        this.keyword = keyWord;
        this.sortId = sortId;
    }

    /**
     * One instance always sends the same sort id, paging window and keyword, while the token
     * context is fetched fresh from the singleton on every call.
     */
    @Override
    public SearchDisneyInfoResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map params = new HashMap();
        params.put("tokenContext", dataTokenContext);
        params.put("sortId", this.sortId);
        params.put("start", this.start);
        params.put("length", this.length);
        params.put("keyword", this.keyword);
        return getCustomHeaderRest().postForObject(getUrl(), params, SearchDisneyInfoResult.class);
    }
}
