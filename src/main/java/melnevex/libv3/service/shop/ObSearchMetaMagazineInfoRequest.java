package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

/**
 * Paging and keyword go inside optionalParams as a list of Key and Value pairs instead of
 * top-level fields, unlike the other searches.
 */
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
        HashMap hashMap = new HashMap();
        hashMap.put("Key", "start");
        hashMap.put("Value", this._start);
        HashMap hashMap2 = new HashMap();
        hashMap2.put("Key", "keyword");
        hashMap2.put("Value", this._keyword);
        HashMap hashMap3 = new HashMap();
        hashMap3.put("Key", "length");
        hashMap3.put("Value", this._length);
        // Pairs are sent in the order start, keyword, length; a server reading by key is
        // unaffected by this order.
        Object[] objArr = new Object[]{hashMap, hashMap2, hashMap3};
        Map hashMap4 = new HashMap();
        hashMap4.put("tokenContext", dataTokenContext);
        hashMap4.put("optionalParams", objArr);
        // The category is sent as an empty string, not the all-categories constant used by the
        // meta book search.
        hashMap4.put("categoryCode", "");
        return getCustomHeaderRest().postForObject(getUrl(), hashMap4, MetaMagazineRequestResult.class);
    }
}
