/*
 * Authorized GET request that loads a BundleCheckerJson from the given URL. The constructor hands
 * the URL, response class and tag to BaseRestRequest, then sets the token and token version 2
 * before any load; loadDataFromNetwork uses the custom-header REST client to map the body.
 */
package melnevex.libv3.servicev4.shop.checker.parentcodevalue;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.shop.checker.parentcodevalue.json.BundleCheckerJson;

public class BundleCheckerRequest extends BaseRestRequest<BundleCheckerJson> {
    public BundleCheckerRequest(String Url, String requestTag,String token) {
        super(Url, BundleCheckerJson.class, requestTag);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public BundleCheckerJson loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), BundleCheckerJson.class);
    }
}
