/*
 * Sends a JSON POST carrying a timestamp and a BookId of 0, and turns the reply into a
 * RestoreAlacarteCore. The body is built in the constructor and passed to the base through
 * setJsonObject, so the timestamp is the construction time, not the send time.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.DisplayUtils;
import melnevex.lib.ookbeeme.service.BasePostJsonRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.RestoreAlacarteCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.RestoreAlacarteInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAlacarteJsonRequest extends BasePostJsonRequest<RestoreAlacarteCore> {
    public DeleteAlacarteJsonRequest(String TAG,String pVersionUrl, String mAuthorizedToken) {
        super(TAG,RestoreAlacarteCore.class, pVersionUrl);

        setAuthorzieToken(mAuthorizedToken);
        setTokenVersion(2);
        String mDate = DisplayUtils.getCurrentTimeStamp();
        JSONObject jsonBody = new JSONObject();

        // A JSONException here is only printed; setJsonObject still receives the object.
        try {
            jsonBody.put("TimeStamp", mDate);
            jsonBody.put("BookId", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setJsonObject(jsonBody);
    }
    /**
     * Exceptions from executeForJson or from parsing are printed, not thrown. For a reply of
     * {"data":{"value":true}}, the item holds true. If "data" is absent, the core is returned with
     * no data set. A missing or non-boolean "value" reads as false through optBoolean.
     */
    @Override
    public RestoreAlacarteCore  loadDataFromNetwork() throws Exception {
        RestoreAlacarteCore resultObject = new RestoreAlacarteCore();
        try {
            JSONObject obj = executeForJson();
            if(obj.has("data")) {
                JSONObject jsonObject = obj.getJSONObject("data");
                boolean isResult = jsonObject.optBoolean("value");
                RestoreAlacarteInfo item = new RestoreAlacarteInfo();
                item.setValue(isResult);
                resultObject.setData(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultObject;
    }
}
