/*
 * Performs an authorized GET to the URL given at construction and deserializes the reply into a
 * TransactionListResponse, through the rest client returned by getAuthorRest.
 */
package melnevex.lib.ookbeeme.service.points;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class TransactionListRequest extends AuthorizedRequest<TransactionListResponse> {
    public TransactionListRequest(String url, AuthorizeInfo authorizeInfo) {
        super(TransactionListResponse.class, url, authorizeInfo);
    }

    @Override
    public TransactionListResponse loadDataFromNetwork() throws Exception {
        return getAuthorRest().getForObject(getUrl(), TransactionListResponse.class);
    }
}
