/*
 * Fixes ApiResponse's type parameter to ExpiryStatus, naming a concrete payload class.
 */
package melnevex.lib.ookbeeme.service.account;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ExpiryStatusResponse extends ApiResponse<ExpiryStatus> {

}
