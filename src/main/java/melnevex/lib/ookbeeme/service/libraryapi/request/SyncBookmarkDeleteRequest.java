/*
 * Deletes a synced bookmark with an HTTP DELETE and builds the ValueBooleanCore by hand instead of
 * through the client's own mapping. The request callback adds nothing, so the call carries only
 * what the custom-header client sets. The extractor reads the whole body as UTF-8 text, parses it
 * as JSON and wraps its "data" object. Any other outcome yields a false value.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.io.IOException;
import java.io.InputStream;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanInfo;

import org.json.JSONException;
import org.json.JSONObject;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;

public class SyncBookmarkDeleteRequest extends BaseRestRequest<ValueBooleanCore> {
    public SyncBookmarkDeleteRequest(String TAG,String pVersionUrl, String mAuthorizedToken) {
        super(TAG,ValueBooleanCore.class, pVersionUrl);

        setAuthorzieToken(mAuthorizedToken);
        setTokenVersion(TOKEN_VERSION_2);
    }
    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        // execute is used so that the extractor below builds the result from the raw response
        // body.
        ValueBooleanCore resultObject = getCustomHeaderRest().execute(getUrl(), HttpMethod.DELETE, new RequestCallback() {
            @Override
            public void doWithRequest(org.springframework.http.client.ClientHttpRequest request) throws IOException {

            }
        }, new ResponseExtractor<ValueBooleanCore>() {
            @Override
            public ValueBooleanCore extractData(ClientHttpResponse response) throws IOException {
                InputStream inputStream = response.getBody();

                // The stream is read to its end before it is closed, then decoded as UTF-8.
                byte[] buffer = ShareAndFileUtils.readAllBytes(inputStream);
                inputStream.close();
                String out = new String(buffer, "UTF-8");
                try {
                    JSONObject obj = new JSONObject(out);
                    // For {"data":{...}}, the nested object is handed to ValueBooleanInfo. If the
                    // text is not JSON, or "data" is not an object, a JSONException is printed and
                    // the false result below is returned.
                    if(obj.has("data")) {
                         ValueBooleanCore resultObject = new ValueBooleanCore();
                         resultObject.setData(new ValueBooleanInfo(obj.getJSONObject("data")));

                        return resultObject;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // no usable "data" in the response: report a false value
                ValueBooleanCore resultObject = new ValueBooleanCore();
                ValueBooleanInfo info = new ValueBooleanInfo();
                info.setValue(false);
                resultObject.setData(info);
                return resultObject;
            }
        });
        return resultObject;

    }
}
