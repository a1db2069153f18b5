/*
 * Reply type whose data payload is a DeviceList, giving Jackson the concrete class.
 */
package melnevex.lib.ookbeeme.service.account.device;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class DeviceListResponse extends ApiResponse<DeviceList> {
}
