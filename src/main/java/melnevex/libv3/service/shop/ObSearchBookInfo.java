/*
 * Runs a keyword search for books with a sort id and paging window, posting them with the shared
 * token context and returning SearchBookInfoResult. The mature-content flag is handed to the base
 * request at construction.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObSearchBookInfo extends BaseRestRequest<SearchBookInfoResult> {
    private int length;
    private int start;
    private String keyword;
    private String sortId;

    /**
     * length comes before start here, the reverse of the meta search requests; because both are
     * int, swapping the arguments compiles and silently shifts the page window.
     */
    public ObSearchBookInfo(String url, String appCode, String keyWord, String sortId, int length, int start, boolean hideMature) {
        super(url, SearchBookInfoResult.class, appCode);
        setHideMature(hideMature);
        this.length = length;
        this.start = start;
        this.keyword = keyWord;
        this.sortId = sortId;
    }

    @Override
    public SearchBookInfoResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map params = new HashMap();
        params.put("tokenContext", dataTokenContext);
        params.put("sortId", this.sortId);
        params.put("start", this.start);
        params.put("length", this.length);
        // keyword and sortId are sent as given, so a null is put into the map as a null value.
        params.put("keyword", this.keyword);
        return getCustomHeaderRest().postForObject(getUrl(), params, SearchBookInfoResult.class);
    }
}
