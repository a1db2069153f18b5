/*
 * Runs a keyword search for magazines. It stores the keyword, sort id and paging window at
 * construction and posts them with the shared token context, decoding the reply as
 * SearchMagazineInfoResult. hideMature is applied to the base request.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObSearchMagazineInfo extends BaseRestRequest<SearchMagazineInfoResult> {
    private int length;
    private int start;
    private String keyword;
    private String sortId;

    /**
     * length precedes start in this constructor, matching the other search classes but not the
     * meta search requests.
     */
    public ObSearchMagazineInfo(String url, String appCode, String keyWord, String sortId, int length, int start, boolean hideMature) {
        super(url, SearchMagazineInfoResult.class, appCode);
        setHideMature(hideMature);
        this.length = length;
        this.start = start;
        this.keyword = keyWord;
        this.sortId = sortId;
    }

    @Override
    public SearchMagazineInfoResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map params = new HashMap();
        params.put("tokenContext", dataTokenContext);
        params.put("sortId", this.sortId);
        params.put("start", this.start);
        params.put("length", this.length);
        params.put("keyword", this.keyword);
        // Nothing is caught here, so any exception from building or posting the request propagates
        // to the caller of loadDataFromNetwork.
        return getCustomHeaderRest().postForObject(getUrl(), params, SearchMagazineInfoResult.class);
    }
}
