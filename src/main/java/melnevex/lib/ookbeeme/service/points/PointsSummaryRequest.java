/*
 * Performs an authorized GET to the URL given at construction and deserializes the reply into a
 * PointsSummaryResponse, using the rest client returned by getAuthorRest.
 */
package melnevex.lib.ookbeeme.service.points;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class PointsSummaryRequest extends AuthorizedRequest<PointsSummaryResponse> {
    public PointsSummaryRequest(String url, AuthorizeInfo authorizeInfo) {
        super(PointsSummaryResponse.class, url, authorizeInfo);
    }

    @Override
    public PointsSummaryResponse loadDataFromNetwork() throws Exception {
        return getAuthorRest().getForObject(getUrl(), PointsSummaryResponse.class);
    }
}
