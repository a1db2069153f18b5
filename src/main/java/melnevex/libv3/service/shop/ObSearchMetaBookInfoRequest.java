/*
 * Searches book metadata by free keyword with the same body as ObMetaBookRequest, sending the
 * shared category code, keyword, paging window and token context and decoding the reply into
 * MetaBookRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObSearchMetaBookInfoRequest extends BaseRestRequest<MetaBookRequestResult> {
    private String _keyword;
    private int _length;
    private int _start;

    /**
     * Unlike the search classes, start comes before length here.
     */
    public ObSearchMetaBookInfoRequest(String url, String appCode, String keyword, int start, int length) {
        super(url, MetaBookRequestResult.class, appCode);
        this._start = start;
        this._length = length;
        this._keyword = keyword;
    }

    @Override
    public MetaBookRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map params = new HashMap();
        params.put("tokenContext", dataTokenContext);
        // Reads the constant from ObMetaBookRequest so both requests stay on one category code.
        params.put("categoryCode", ObMetaBookRequest.TYPE_CATEGORYCODE);
        params.put("keyword", this._keyword);
        params.put("start", this._start);
        params.put("length", this._length);
        return getCustomHeaderRest().postForObject(getUrl(), params, MetaBookRequestResult.class);
    }
}
