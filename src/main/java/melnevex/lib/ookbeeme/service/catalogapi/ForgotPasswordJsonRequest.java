/*
 * Sends a password reset as a POST with no body to the given URL and reads the reply as
 * SuccessResponse.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import java.net.URI;

import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.account2.AppVersionRequest;

public class ForgotPasswordJsonRequest extends AppVersionRequest<SuccessResponse> {

    public ForgotPasswordJsonRequest(String url) {
        super(url, SuccessResponse.class);
    }

    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
        // URI.create passes the URL as it is, without template expansion, and throws
        // IllegalArgumentException if the URL is malformed.
        return getCustomHeaderRest().postForObject(URI.create(getUrl()), null, SuccessResponse.class);
    }
}
