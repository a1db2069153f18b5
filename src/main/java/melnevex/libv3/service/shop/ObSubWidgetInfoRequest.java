/*
 * Fetches one page of sub-widgets for a widget id. The constructor stores the id and the paging
 * window. loadDataFromNetwork posts these with the shared data token context to the configured URL
 * and returns the parsed SubWidgetRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObSubWidgetInfoRequest extends BaseRestRequest<SubWidgetRequestResult> {

    private int _start;
    private int _length;
    private String _idCode;

    public ObSubWidgetInfoRequest(String url, String appCode, String idCode, int start, int length, boolean isMatureContent) {
        super(url, SubWidgetRequestResult.class, appCode);
        this._start = start;
        this._length = length;
        this._idCode = idCode;
        this.setHideMature(isMatureContent);
    }

    @Override
    public SubWidgetRequestResult loadDataFromNetwork() throws Exception {
        // The token context is read when the request runs, not when it is built. The post
        // therefore carries whatever ObServiceContext holds at send time.
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("tokenContext", dataTokenContext);
        reqParams.put("id", this._idCode);
        reqParams.put("start", this._start);
        reqParams.put("length", this._length);
        return getCustomHeaderRest().postForObject(getUrl(), reqParams, SubWidgetRequestResult.class);
    }
}
