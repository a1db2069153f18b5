/*
 * Posts a TimeStamp and a BookId of 0 to the restore endpoint and maps the reply to a
 * RestoreAlacarteCore.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.DisplayUtils;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.RestoreAlacarteCore;

public class RestoreAlacarteJsonRequest extends BaseRestRequest<RestoreAlacarteCore> {
    public RestoreAlacarteJsonRequest(String TAG,String pVersionUrl, String mAuthorizedToken) {
        super(TAG,RestoreAlacarteCore.class, pVersionUrl);
        setAuthorzieToken(mAuthorizedToken);
        setTokenVersion(2);
    }
    @Override
    public RestoreAlacarteCore loadDataFromNetwork() throws Exception {
        Map<String, Object> body = new HashMap<String, Object>();
        // The timestamp is taken when loadDataFromNetwork runs, so each call sends the time of
        // that call.
        String mDate = DisplayUtils.getCurrentTimeStamp();
        body.put("TimeStamp", mDate);
        body.put("BookId", 0);

        RestoreAlacarteCore resultObject = getCustomHeaderRest().postForObject(getUrl(), body, RestoreAlacarteCore.class );

        return resultObject;

    }
}
