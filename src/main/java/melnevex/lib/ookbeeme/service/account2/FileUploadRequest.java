/*
 * Sets up an authorized PUT to the request URL. The constructor passes the upload key to
 * BaseRestRequest, selects token version 2 and takes the access token from the current session.
 * loadDataFromNetwork then runs the PUT through the custom-header REST template.
 */
package melnevex.lib.ookbeeme.service.account2;

import java.io.FileInputStream;
import java.io.IOException;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;

public class FileUploadRequest extends BaseRestRequest<UploadResult> {

    private byte[] fileBytes;
    private FileInputStream fileStream;

    public FileUploadRequest(String url,String uploadKey, AuthorizeInfo info,byte[] fileBytes) {
        super(url,UploadResult.class, uploadKey);

        this.fileBytes = fileBytes;

        setTokenVersion(TOKEN_VERSION_2);
        // The token is read from the session once, here; a token refreshed after construction is
        // not seen by this instance.
        setAuthorzieToken(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
    }

    @Override
    public UploadResult loadDataFromNetwork() throws Exception {

        return getCustomHeaderRest().execute(getUrl(), org.springframework.http.HttpMethod.PUT,new org.springframework.web.client.RequestCallback() {
                                    @Override
                                    public void doWithRequest(org.springframework.http.client.ClientHttpRequest request) throws IOException {
                                    }
                                }, new org.springframework.web.client.ResponseExtractor<UploadResult>() {
                                    @Override
                                    public UploadResult extractData(org.springframework.http.client.ClientHttpResponse response) throws IOException {

                        // The extractor returns null, so a completed call makes
                        // loadDataFromNetwork return null.
                        return null;
                    }
                });
        }
}
