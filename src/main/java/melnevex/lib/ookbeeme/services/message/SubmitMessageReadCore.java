/*
 * ApiResponse fixed to SubmitMessageReadInfo; SubmitMessageReadJsonRequest fills it through
 * setData.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class SubmitMessageReadCore extends ApiResponse<SubmitMessageReadInfo> {

}
