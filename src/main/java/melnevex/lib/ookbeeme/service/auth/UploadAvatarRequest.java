/*
 * Stores avatar bytes given at construction and issues an HTTP PUT to its URL through the
 * authorized REST template's execute. The call takes a request callback and a response extractor,
 * and the extractor's return value becomes the request's UploadResult.
 */
package melnevex.lib.ookbeeme.service.auth;

import java.io.FileInputStream;
import java.io.IOException;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedAppRequest;
import melnevex.lib.ookbeeme.service.account2.UploadResult;

public class UploadAvatarRequest extends AuthorizedAppRequest<UploadResult> {
	
    private byte[] avatarBytes;
    private FileInputStream avatarStream;

    public UploadAvatarRequest(String url, String mimeType, AuthorizeInfo authorizeInfo, byte[] _avatarBytes) {
        super(UploadResult.class, url, authorizeInfo);
        avatarBytes = _avatarBytes;
    }

    @Override
    public UploadResult loadDataFromNetwork() throws Exception {
    	
        // Spring's execute passes the open request to doWithRequest before sending and hands the
        // response to extractData, and it returns whatever extractData returns.
        return getAuthorRest().execute(getUrl(), org.springframework.http.HttpMethod.PUT, new org.springframework.web.client.RequestCallback()
        {

            @Override
            public void doWithRequest(org.springframework.http.client.ClientHttpRequest request) throws IOException
            {
            }
        }, new org.springframework.web.client.ResponseExtractor<UploadResult>()
        {

            @Override
            public UploadResult extractData(org.springframework.http.client.ClientHttpResponse response) throws IOException
            {
                return null;
            }
        });
    }

}
