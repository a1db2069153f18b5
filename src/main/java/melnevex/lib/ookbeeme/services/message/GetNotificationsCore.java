/*
 * ApiResponse fixed to ListNotificationInfo; both notification request classes return it.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class GetNotificationsCore  extends ApiResponse<ListNotificationInfo>{
	
}
