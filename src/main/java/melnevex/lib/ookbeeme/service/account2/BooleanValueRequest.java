package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Reply carrying a single boolean, such as whether the user has paid.
 */
public class BooleanValueRequest extends ApiResponse<Boolean> {

}
