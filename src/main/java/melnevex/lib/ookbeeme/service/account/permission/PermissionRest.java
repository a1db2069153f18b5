/*
 * Reply type whose data payload is a PermissionStatus.
 */
package melnevex.lib.ookbeeme.service.account.permission;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PermissionRest extends ApiResponse<PermissionStatus> {
}
