/*
 * Sends a new display name for a device as a JSON PUT through OkHttp and reads the reply into a
 * SuccessResponse. The body holds only the name given to the constructor, and headers come from
 * addOkHttpHeaderTemplete. The reply is gunzipped when isResponseGzip says so, decoded as UTF-8,
 * and its "data" object is wrapped in an ActionResult. Every failure, and every reply without
 * "data", ends in a plain Exception with no message.
 */
package melnevex.lib.ookbeeme.service.account.device;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ookbeeme.service.ActionResult;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

import org.json.JSONObject;

public class DeviceNameRest extends AuthorizedRequest<SuccessResponse> {
    private String displayName;

    public DeviceNameRest(String url, AuthorizeInfo authorizeInfo, String deviceName) {
        super(SuccessResponse.class, url, authorizeInfo);
        this.displayName = deviceName;
    }

    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
        try {
            JSONObject jsonObject = new JSONObject();
            // Errors from put are swallowed, so the request still goes out with whatever the
            // object holds.
            try {
                jsonObject.put("displayName", this.displayName);
            } catch (Exception ex) {

            }
            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            Request.Builder itemRequest = new Request.Builder().url(getUrl());
            // Unlike the session request, this sets the body through put rather than post.
            itemRequest.put(RequestBody.create(JSON, jsonObject.toString()));

            Response response = client.newCall(addOkHttpHeaderTemplete(itemRequest)).execute();

            // A non-2xx status throws here, but the outer catch only prints it, so callers never
            // see this IOException, only the bare Exception at the end.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
            InputStream stream = response.body().byteStream();
            // The check must come before reading so that compressed bytes are inflated before
            // UTF-8 decoding and JSON parsing.
            if (isResponseGzip(response.headers())) {
                stream = new GZIPInputStream(stream);
            }
            byte[] bytes = ShareAndFileUtils.readAllBytes(stream);
            stream.close();
            String responseBodyStr = new String(bytes, "UTF-8");
            JSONObject jsonRoot = new JSONObject(responseBodyStr);

            // Without a "data" key control leaves the try and reaches the final throw, unlike
            // DeviceSessionRest, which returns a failed ActionResult instead.
            if (jsonRoot.has("data")) {
                SuccessResponse result = new SuccessResponse();
                result.setData(new ActionResult(jsonRoot.getJSONObject("data")));
                return result;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached after any caught exception and after a reply lacking "data"; the cause is only
        // printed, never attached.
        throw new Exception();
    }
}
