/*
 * Reply type for StatusRequest whose payload is a StatusResult.
 */
package melnevex.lib.shop.bookstore.account;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class StatusResponse extends ApiResponse<StatusResult> {

}
