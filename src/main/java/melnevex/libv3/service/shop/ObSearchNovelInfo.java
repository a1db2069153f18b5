/*
 * Runs a keyword search for novels with the same body as the other search classes (sort id, start,
 * length, keyword and the shared token context), decoded as SearchNovelInfoResult. hideMature is
 * set on the base request.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObSearchNovelInfo extends BaseRestRequest<SearchNovelInfoResult> {
    private int length;
    private int start;
    private String keyword;
    private String sortId;

    /**
     * Arguments are keyWord, sortId, length, start; the two ints are easy to swap because both are
     * int.
     */
    public ObSearchNovelInfo(String url, String appCode, String keyWord, String sortId, int length, int start, boolean hideMature) {
        super(url, SearchNovelInfoResult.class, appCode);
        setHideMature(hideMature);
        this.length = length;
        this.start = start;
        this.keyword = keyWord;
        this.sortId = sortId;
    }

    @Override
    public SearchNovelInfoResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map params = new HashMap();
        params.put("tokenContext", dataTokenContext);
        params.put("sortId", this.sortId);
        params.put("start", this.start);
        params.put("length", this.length);
        params.put("keyword", this.keyword);
        // The response class passed here must match the generic type of the class, because the
        // reply is decoded into it.
        return getCustomHeaderRest().postForObject(getUrl(), params, SearchNovelInfoResult.class);
    }
}
