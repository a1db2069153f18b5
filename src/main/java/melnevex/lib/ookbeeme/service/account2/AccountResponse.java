package melnevex.lib.ookbeeme.service.account2;

import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Reply to authorizing an account on this device; its data is kept as the JSON object the server sent.
 */
public class AccountResponse extends ApiResponse<Map<String, Object>> {

}
