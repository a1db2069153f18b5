/*
 * Binds an API response whose payload is a BooleanValueModel.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class BooleanValueResponse extends ApiResponse<BooleanValueModel> {

}
