/*
 * Sends a profile update as a JSON object of up to five fields in a PUT built with OkHttp, with
 * headers added through addOkHttpHeaderTemplete from the base request. The response body is read
 * whole, gunzipped when isResponseGzip says so, parsed as JSON, and its data object is wrapped in
 * an ActionResult inside a SuccessResponse. Every failure path, including a reply without data,
 * ends in a bare Exception thrown to the caller.
 */
package melnevex.lib.ookbeeme.service.auth;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ookbeeme.service.ActionResult;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AppVersionRequest;

import org.json.JSONObject;

public class UpdateProfileRequest extends AppVersionRequest<SuccessResponse> {

	private static final String FIRST_NAME_KEY        = "firstName";
	private static final String LAST_NAME_KEY         = "lastName";
	private static final String GENDER_KEY            = "gender";
	private static final String DATE_OF_BIRTH_KEY     = "dateOfBirth";
	private static final String MOBILE_PHONE_NUMBER_KEY        = "mobilePhoneNumber";
	
	String firstName;
	String lastName;
	String gender;
	String dateOfBirth;
	String mobilePhoneNumber;
	
	public UpdateProfileRequest(String url, String firstName, String lastName, String gender, String dateOfBirth, String mobilePhoneNumber) {
		super(url, SuccessResponse.class);
		this.firstName = firstName;
		this.lastName = lastName;
		this.gender = gender;
		this.dateOfBirth = dateOfBirth;
		this.mobilePhoneNumber = mobilePhoneNumber;
	}
    private void writeRequestBody(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("PATCH");
		connection.setRequestProperty("Content-Type", "application/json" );
        connection.setRequestProperty("Accept-Encoding", "gzip");
		connection.addRequestProperty("Authorization",
				"Token token=\"" + UserSessionManager.getInstance()
						.getUserSession().getAccount().getToken()
						.getValue() + "\"");
		connection.addRequestProperty(
				"Melnevex-Me-App-Version",
				AppConfig.getInstance().getAppVersion());
		if (AppConfig.getInstance().getOptionalValue() != null) {
			connection.addRequestProperty(
					"Melnevex-Me-Rest-API-Key",
					AppConfig.getInstance().getOptionalValue());
		}

        JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put(FIRST_NAME_KEY, firstName);
			jsonObj.put(LAST_NAME_KEY, lastName);
			jsonObj.put(GENDER_KEY, gender);
			jsonObj.put(DATE_OF_BIRTH_KEY, dateOfBirth);
			jsonObj.put(MOBILE_PHONE_NUMBER_KEY, mobilePhoneNumber);
		}
		catch (Exception e)
		{
			
		}
		
		byte[] basicAuth = jsonObj.toString().getBytes();
		
		connection.setRequestProperty("Content-Length", Integer.toString(basicAuth.length));
		connection.setDoOutput(true);
		connection.getOutputStream().write(basicAuth);
    }
    
    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
    	try
    	{
        // The org.json put drops a key when its value is null, so profile fields passed as null
        // are left out of the body rather than sent as null.
        JSONObject jsonObj = new JSONObject();
        
		try
		{
			jsonObj.put(FIRST_NAME_KEY, firstName);
			jsonObj.put(LAST_NAME_KEY, lastName);
			jsonObj.put(GENDER_KEY, gender);
			jsonObj.put(DATE_OF_BIRTH_KEY, dateOfBirth);
			jsonObj.put(MOBILE_PHONE_NUMBER_KEY, mobilePhoneNumber);
		}
		catch (Exception e)
		{
			
		}
		
    	OkHttpClient httpClient = new OkHttpClient();
    	MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // execute runs the call synchronously on the calling thread; the method is PUT and the
        // body is the JSON text, encoded as UTF-8 as the media type states.
        Response response = httpClient.newCall(addOkHttpHeaderTemplete(new Request.Builder().url(getUrl()).put(RequestBody.create(JSON, jsonObj.toString())))).execute();
        // isSuccessful is false for any status outside 200 to 299, and the IOException thrown here
        // is caught below and replaced by the generic exception.
        if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
		InputStream in = response.body().byteStream();
		// The stream is wrapped for decompression only when isResponseGzip reports gzip encoding;
		// otherwise the bytes are read as sent.
		if(isResponseGzip(response.headers()) == true)
		{
			in = new GZIPInputStream(in);
		}
		byte[] output = ShareAndFileUtils.readAllBytes(in);
		in.close();
		String json = new String(output, "UTF-8");
		JSONObject responseJson = new JSONObject(json);
		// A reply without a top-level data key leaves the try block without returning and reaches
		// the throw at the end.
		if(responseJson.has("data"))
		{
			SuccessResponse result = new SuccessResponse();
			result.setData(new ActionResult(responseJson.getJSONObject("data")));
			return result;
		}
	}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Reached after any caught exception or a reply missing data; the cause is only printed
		// and is not attached to this exception.
		throw new Exception();
	}
}
