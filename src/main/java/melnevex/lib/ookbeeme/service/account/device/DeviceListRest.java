/*
 * Authorized request for the device list: a GET to the configured URL whose reply is mapped to
 * DeviceListResponse.
 */
package melnevex.lib.ookbeeme.service.account.device;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class DeviceListRest extends AuthorizedRequest<DeviceListResponse> {
    public DeviceListRest(String url, AuthorizeInfo authorizeInfo) {
        super(DeviceListResponse.class, url, authorizeInfo);
    }

    /**
     * Uses the client from getAuthorRest, so the authorization set up by the superclass
     * constructor applies to this call.
     */
    @Override
    public DeviceListResponse loadDataFromNetwork() throws Exception {
        return getAuthorRest().getForObject(getUrl(), DeviceListResponse.class);
    }
}
