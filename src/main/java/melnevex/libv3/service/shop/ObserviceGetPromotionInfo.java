/*
 * Fetches one page of promotion entries. The constructor stores an id plus start and length.
 * loadDataFromNetwork posts them with the shared token context and returns
 * GetPromotionRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObserviceGetPromotionInfo extends BaseRestRequest<GetPromotionRequestResult> {

    private int _start, _length;
    private String _id;

    public ObserviceGetPromotionInfo(String url, String appCode, String id, int start, int length) {
        super(url, GetPromotionRequestResult.class, appCode);
        this._id = id;
        this._start = start;
        this._length = length;
    }

    @Override
    public GetPromotionRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("tokenContext", dataTokenContext);
        // The constructor's id is sent under the key "sortId", not "id" as in the sub-widget
        // request. Start and length are sent unchanged as JSON numbers.
        reqParams.put("sortId", this._id);
        reqParams.put("start", this._start);
        reqParams.put("length", this._length);
        return getCustomHeaderRest().postForObject(getUrl(), reqParams, GetPromotionRequestResult.class);
    }

}
