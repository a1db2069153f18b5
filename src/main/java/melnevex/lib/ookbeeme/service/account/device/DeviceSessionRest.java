/*
 * Opens a device session by POSTing JSON that holds a device id from ShareAndFileUtils.getDevaPath
 * plus a fixed version and time zone. The request goes straight through OkHttp with headers from
 * addOkHttpHeaderTemplete. The reply is gunzipped when isResponseGzip reports it, decoded as UTF-8
 * and parsed with org.json. Unlike DeviceNameRest, a parsed reply without "data" yields a failed
 * ActionResult, while transport and parse errors reach the caller.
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

public class DeviceSessionRest extends AuthorizedRequest<SuccessResponse> {
    private String appCode;
    private String deviceToken;

    public DeviceSessionRest(String url, AuthorizeInfo authorizeInfo, String deviceToken, String appCode) {
        super(SuccessResponse.class, url, authorizeInfo);
        this.deviceToken = deviceToken;
        this.appCode = appCode;
    }

    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
        // Errors from put are swallowed, so a failed entry only leaves the body with fewer fields
        // and does not stop the call.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", ShareAndFileUtils.getDevaPath());
            jsonObject.put("version", "1.0");
            jsonObject.put("timeZone", "Asia/Bangkok");
        } catch (Exception ex) {

        }
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Request.Builder itemRequest = new Request.Builder().url(getUrl());
        itemRequest.post(RequestBody.create(JSON, jsonObject.toString()));
        Response response = client.newCall(addOkHttpHeaderTemplete(itemRequest)).execute();

        // A non-2xx status throws before the body is read, so only successful replies are parsed.
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected code " + response);
        }
        InputStream stream = response.body().byteStream();
        if (isResponseGzip(response.headers())) {
            stream = new GZIPInputStream(stream);
        }
        byte[] bytes = ShareAndFileUtils.readAllBytes(stream);
        stream.close();
        String responseBodyStr = new String(bytes, "UTF-8");
        // A body that is not a JSON object throws JSONException straight to the caller, because
        // this method catches nothing here.
        JSONObject jsonRoot = new JSONObject(responseBodyStr);
        SuccessResponse api = new SuccessResponse();
        // A missing "data" key counts as a failure, not an error: a body of {} returns an
        // ActionResult whose success is false.
        if (jsonRoot.has("data")) {
            api.setData(new ActionResult(jsonRoot.getJSONObject("data")));
        } else {
            ActionResult result = new ActionResult();
            result.setSuccess(false);
            api.setData(result);
        }
        return api;

    }
}
