/*
 * Marks a message as read by POSTing an empty JSON object with OkHttp to the URL from
 * MeClientMessageAPIServices, using headers from the BaseGzipRequest template. A successful body
 * is gunzipped when its headers say so, decoded as UTF-8 and parsed. Its "data" object becomes a
 * SubmitMessageReadInfo inside a new SubmitMessageReadCore.
 */
package melnevex.lib.ookbeeme.services.message;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import melnevex.lib.ookbeeme.service.BaseGzipRequest;
import melnevex.lib.ShareAndFileUtils;

import org.json.JSONObject;

public class SubmitMessageReadJsonRequest  extends BaseGzipRequest<SubmitMessageReadCore>{
	private String mToken;
	private String mAppCode;
	private int mTokenVersion;
	private String mDeviceId;
	public SubmitMessageReadJsonRequest(String url,String aAppCode,String aToken,int aTokenVersion,String aDeviceId) {
		super(url,SubmitMessageReadCore.class,aAppCode);
		mAppCode = aAppCode;
		mToken = aToken;
		mTokenVersion = aTokenVersion;
		mDeviceId = aDeviceId;
		setAuthorzieToken(aToken);
		setTokenVersion(aTokenVersion);
		setDeviceId(aDeviceId);
	}
	
	@Override
	public SubmitMessageReadCore loadDataFromNetwork() throws Exception {
		
		try {
			
				JSONObject data = new JSONObject();
				OkHttpClient client = new OkHttpClient();
				MediaType JSON  = MediaType.parse("application/json; charset=utf-8");
				
				// sends an empty JSON object as the request body
				Request.Builder requestBuilder = new Request.Builder()
			        .url(this.getUrl()).post(RequestBody.create(JSON, data.toString()));
				
				Request request = addOkHttpHeaderTemplete(requestBuilder);
				Response response =  client.newCall(request).execute();
			        // isSuccessful accepts codes 200 to 299; any other code throws here and is
			        // caught below.
			        if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
					        InputStream inputStream = response.body().byteStream();
							if (isResponseGzip(response.headers()))
								inputStream = new GZIPInputStream(inputStream);
							byte[] bData = ShareAndFileUtils.readAllBytes(inputStream);
				            inputStream.close();
				            String result = new String(bData, "UTF-8");
				            JSONObject json = new JSONObject(result);
						// A body without "data" does not throw at this point; it falls through to
						// the final throw.
						if (json.has("data")) {
							SubmitMessageReadCore core = new SubmitMessageReadCore();
							core.setData(new SubmitMessageReadInfo(json.getJSONObject("data")));
							return core;
						}
		} catch (Exception e) {
			e.printStackTrace();
		}
		throw new Exception();
		
	}
	
}
