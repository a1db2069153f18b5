/*
 * Response wrapper that sets UserMessageResult as the ApiResponse payload type; it adds no members
 * of its own.
 */
package melnevex.libv3.helpshift.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class UserMessageResponse extends ApiResponse<UserMessageResult> {

}
