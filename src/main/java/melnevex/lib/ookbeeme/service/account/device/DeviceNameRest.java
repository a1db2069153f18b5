package melnevex.lib.ookbeeme.service.account.device;

import f.s.a.o_2;
import f.s.a.q_2;
import f.s.a.t_2;
import f.s.a.u_2;
import f.s.a.v_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ookbeeme.service.ActionResult;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

import org.json.JSONObject;

/**
 * Renames the device; any failure, including a reply without "data", ends in a bare Exception.
 */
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
            try {
                jsonObject.put("displayName", this.displayName);
            } catch (Exception ex) {

            }
            q_2 client = new q_2();
            o_2 JSON = o_2.c("application/json; charset=utf-8");
            t_2.b_2 itemRequest = new t_2.b_2().t(getUrl());
            // Unlike the session request, this sets the body through o rather than q.
            itemRequest.o(u_2.d(JSON, jsonObject.toString()));

            v_2 response = client.A(addOkHttpHeaderTemplete(itemRequest)).f();

            if (!response.v()) {
                throw new IOException("Unexpected code " + response);
            }
            InputStream stream = response.k().b();
            if (isResponseGzip(response.s())) {
                stream = new GZIPInputStream(stream);
            }
            byte[] bytes = ShareAndFileUtils.readAllBytes(stream);
            stream.close();
            String responseBodyStr = new String(bytes, "UTF-8");
            JSONObject jsonRoot = new JSONObject(responseBodyStr);

            if (jsonRoot.has("data")) {
                SuccessResponse result = new SuccessResponse();
                result.setData(new ActionResult(jsonRoot.getJSONObject("data")));
                return result;
            }
        } catch (Exception ex) {
            // Errors are printed and fall through to the generic throw, so the caller loses the
            // original cause.
            ex.printStackTrace();
        }
        throw new Exception();
    }
}
