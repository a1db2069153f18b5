package melnevex.lib.ookbeeme.service.account2;

import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Reply of the permission fetch; its data is kept as the JSON object the server sent.
 */
public class ValidityRequest extends ApiResponse<Map<String, Object>> {

}
