/*
 * Reply envelope whose payload type is BooleanValue, via the shared ApiResponse.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class BooleanResponse extends ApiResponse<BooleanValue> {

}
