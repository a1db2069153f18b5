/*
 * Issues a plain GET to the configured URL through the base class's custom-header client and
 * parses the body as ObMeFreeRequestResult. It sends no parameters or token context.
 */
package melnevex.libv3.service.shop;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObserviceMelnevexMeFree extends BaseRestRequest<ObMeFreeRequestResult> {

    public ObserviceMelnevexMeFree(String url, String appCode) {
        super(url, ObMeFreeRequestResult.class, appCode);
    }

    @Override
    public ObMeFreeRequestResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl() , ObMeFreeRequestResult.class);
    }

}
