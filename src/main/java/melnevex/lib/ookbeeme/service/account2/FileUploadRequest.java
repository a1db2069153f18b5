package melnevex.lib.ookbeeme.service.account2;

import java.io.FileInputStream;
import java.io.IOException;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;

/**
 * Sends a PUT to the URL with the upload key as extra info, authorized with the current session's
 * token.
 */
public class FileUploadRequest extends BaseRestRequest<UploadResult> {

    private byte[] fileBytes;
    private FileInputStream fileStream;

    public FileUploadRequest(String url,String uploadKey, AuthorizeInfo info,byte[] fileBytes) {
        super(url,UploadResult.class, uploadKey);

        this.fileBytes = fileBytes;

        setTokenVersion(2);
        setAuthorzieToken(UserSessionManager.getInstance().getUserSession().getAccount().getAuthorizeInfo().getAccessToken());
    }

    @Override
    public UploadResult loadDataFromNetwork() throws Exception {

        // The request callback writes nothing to the body and the extractor returns null, so the
        // result is always null whatever the response.
        return getCustomHeaderRest().B(getUrl(), r.o.c.h_2.PUT,new r.o.e.a.f_2() {
                                    @Override
                                    public void doWithRequest(r.o.c.n.h_2 request) throws IOException {
                                    }
                                }, new r.o.e.a.i_2<UploadResult>() {
                                    @Override
                                    public UploadResult extractData(r.o.c.n.l_2 response) throws IOException {

                        return null;
                    }
                });
        }
}
