package melnevex.lib.ookbeeme.service.account2.response;

import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Reply to a session refresh; its data is kept as the JSON object the server sent.
 */
public class RefreshSessionResponse extends ApiResponse<Map<String, Object>> {

}
