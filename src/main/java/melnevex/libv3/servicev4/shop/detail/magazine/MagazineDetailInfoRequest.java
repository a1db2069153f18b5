/*
 * Fetches one magazine's details. The constructor passes the URL, class and token to the base
 * request, then sets the authorize token and token version 2.
 */
package melnevex.libv3.servicev4.shop.detail.magazine;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfoResult;

public class MagazineDetailInfoRequest extends BaseRestRequest<MagazineDetailInfoResult> {

    public MagazineDetailInfoRequest(String url,Class clazz,String tokenApi,String authorizeToken) {
        super(url,clazz,tokenApi);
        setAuthorzieToken(authorizeToken);
        setTokenVersion(2);
    }

    @Override
    public MagazineDetailInfoResult loadDataFromNetwork() throws Exception {
        // Issues a GET to getUrl() through the custom-header REST client and binds the response
        // body to MagazineDetailInfoResult.
        return getCustomHeaderRest().getForObject(getUrl(),MagazineDetailInfoResult.class);
    }
}
