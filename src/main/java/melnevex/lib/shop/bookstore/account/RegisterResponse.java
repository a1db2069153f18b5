/*
 * Reply type for RegisterRequest; its payload is a StatusResult.
 */
package melnevex.lib.shop.bookstore.account;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class RegisterResponse extends ApiResponse<StatusResult> {

}
