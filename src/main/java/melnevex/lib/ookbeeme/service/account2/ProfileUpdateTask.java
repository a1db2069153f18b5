/*
 * Sends the user's edited profile fields to the server as a JSON PUT through OkHttp and turns the
 * reply's "data" object into a SuccessResponse. The constructor fixes token version 2 and takes
 * the access token from the current user session. loadDataFromNetwork builds the body, sends it
 * with the shared header template, then reads the reply, un-gzips it when needed and parses it.
 * Every path that does not return a response ends by throwing a plain Exception.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.squareup.okhttp.Headers;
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
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.UserSessionManager;

import org.json.JSONObject;

public class ProfileUpdateTask extends BaseRestRequest<SuccessResponse> {

    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String GENDER = "gender";
    private static final String DATE_OF_BIRTH = "dateOfBirth";
    private static final String MOBILE_PHONE_NUMBER = "mobilePhoneNumber";
    String firstName;
    String lastName;
    String gender;
    String dateOfBirth;
    String mobilePhoneNumber;

    /**
     * Reads the access token from the user session at construction, so a session with an account
     * and a token must exist by then.
     */
    public ProfileUpdateTask(String bearerToken, String url, String firstName, String lastName, String gender, String dateOfBirth, String mobilePhoneNumber) {
        super(bearerToken, SuccessResponse.class, url);
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.dateOfBirth = dateOfBirth;
        this.mobilePhoneNumber = mobilePhoneNumber;
        setTokenVersion(TOKEN_VERSION_2);
        setAuthorzieToken(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
    }

    /**
     * Matches only the exact lower-case value "gzip"; an absent header gives false.
     */
    protected boolean isResponseGzip(Headers response) {
        String encoding = response.get("Content-Encoding");
        return (encoding != null && encoding.equals("gzip"));
    }

    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
        try {
            JSONObject json = new JSONObject();
            try {
                // org.json's put drops a key whose value is null, so a null field is left out of
                // the body instead of being sent as null.
                json.put(FIRST_NAME, firstName);
                json.put(LAST_NAME, lastName);
                json.put(GENDER, gender);
                json.put(DATE_OF_BIRTH, dateOfBirth);
                json.put(MOBILE_PHONE_NUMBER, mobilePhoneNumber);
            } catch (Exception ignored) {
            }
            Request.Builder builder = new Request.Builder();
            OkHttpClient httpClient = new OkHttpClient();
            String bodyString;
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(mediaType, json.toString());
            builder.put(requestBody).url(getUrl());
            // addOkHttpHeaderTemplete turns the builder into the finished request with the shared
            // headers, and execute blocks until the reply arrives.
            Response response = httpClient.newCall(addOkHttpHeaderTemplete(builder)).execute();
            if (response.isSuccessful()) {
                InputStream ims = response.body().byteStream();
                // The body is unzipped only when the server marks it as gzip; the bytes are then
                // read whole and decoded as UTF-8.
                if (isResponseGzip(response.headers())) {
                    ims = new GZIPInputStream(ims);
                }
                byte[] buffer = ShareAndFileUtils.readAllBytes(ims);
                ims.close();
                bodyString = new String(buffer, "UTF-8");
                JSONObject jsonObject = new JSONObject(bodyString);
                // A reply without "data" falls through to the final throw, just like a failed
                // request.
                if (jsonObject.has("data")) {
                    SuccessResponse resourceResponse = new SuccessResponse();
                    ActionResult actionResult = new ActionResult(jsonObject.getJSONObject("data"));
                    resourceResponse.setData(actionResult);
                    return resourceResponse;
                }
            } else {
                throw new IOException("Unexpected code " + response);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new Exception();
    }
}
