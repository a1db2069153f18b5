/*
 * Searches magazine metadata by keyword. Instead of top-level fields, it packs start, keyword and
 * length into Key/Value pairs under optionalParams, alongside the shared token context and an
 * empty category code, and decodes the reply as MetaMagazineRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObSearchMetaMagazineInfoRequest extends BaseRestRequest<MetaMagazineRequestResult> {
    private String _keyword;
    private int _length;
    private int _start;

    public ObSearchMetaMagazineInfoRequest(String url, String appCode, String keyword, int start, int length) {
        super(url, MetaMagazineRequestResult.class, appCode);
        this._start = start;
        this._length = length;
        this._keyword = keyword;
    }

    @Override
    public MetaMagazineRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        HashMap startParam = new HashMap();
        startParam.put("Key", "start");
        startParam.put("Value", this._start);
        HashMap keywordParam = new HashMap();
        keywordParam.put("Key", "keyword");
        keywordParam.put("Value", this._keyword);
        HashMap lengthParam = new HashMap();
        lengthParam.put("Key", "length");
        lengthParam.put("Value", this._length);
        // The array order is start, keyword, length. For example, start 0, keyword "abc" and
        // length 20 give
        // [{Key:"start",Value:0},{Key:"keyword",Value:"abc"},{Key:"length",Value:20}].
        Object[] optionalParams = new Object[]{startParam, keywordParam, lengthParam};
        Map params = new HashMap();
        params.put("tokenContext", dataTokenContext);
        params.put("optionalParams", optionalParams);
        // categoryCode is sent as an empty string, not as the "_All" value used by the book
        // metadata requests.
        params.put("categoryCode", "");
        return getCustomHeaderRest().postForObject(getUrl(), params, MetaMagazineRequestResult.class);
    }
}
