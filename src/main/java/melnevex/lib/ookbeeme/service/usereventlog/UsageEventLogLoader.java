/*
 * Sends one usage event log entry. The data string given at construction is posted to getUrl()
 * through getAuthorRest(), and the reply is read as a SuccessResponse.
 */
package melnevex.lib.ookbeeme.service.usereventlog;

import java.util.HashMap;

import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class UsageEventLogLoader extends AuthorizedRequest<SuccessResponse> {

    private String data;
    public UsageEventLogLoader(String url, AuthorizeInfo authorizeInfo, String data) {
        super(SuccessResponse.class, url, authorizeInfo);
        this.data = data;
    }

    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
        // The body is a one-entry map under the key "data". A null data string is stored as a null
        // value, not skipped.
        HashMap<String, String> formData = new HashMap<String, String>();
        formData.put("data", data);

        return getAuthorRest().postForObject(getUrl(), formData, SuccessResponse.class);
    }
}
