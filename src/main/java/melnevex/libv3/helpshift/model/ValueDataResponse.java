/*
 * Response wrapper that sets ValueData as the ApiResponse payload type; it declares nothing else.
 */
package melnevex.libv3.helpshift.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ValueDataResponse extends ApiResponse<ValueData> {

}
