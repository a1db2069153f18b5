/*
 * Fetches an AudioListResponse by a GET on the stored URL through the client from getAuthorRest(),
 * with the URL and authorization info handed to the base request at construction.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class AuthorInfoLoader extends AuthorizedRequest<AudioListResponse> {
    public AuthorInfoLoader(String url, AuthorizeInfo authorizeInfo) {
        super(AudioListResponse.class, url, authorizeInfo);
    }

    @Override
    public AudioListResponse loadDataFromNetwork() throws Exception {
        return getAuthorRest().getForObject(getUrl(), AudioListResponse.class);
    }

}
