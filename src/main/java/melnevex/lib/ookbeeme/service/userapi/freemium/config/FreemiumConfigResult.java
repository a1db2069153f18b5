/*
 * Typed ApiResponse whose data is a FreemiumConfig; it is the reply type of
 * FreemiumConfigRequestV2.
 */
package melnevex.lib.ookbeeme.service.userapi.freemium.config;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class FreemiumConfigResult extends ApiResponse<FreemiumConfig> {

}
