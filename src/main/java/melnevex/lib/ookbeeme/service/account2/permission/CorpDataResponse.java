package melnevex.lib.ookbeeme.service.account2.permission;

import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Reply of the corporate data request or update; its data is kept as the JSON object the server sent.
 */
public class CorpDataResponse extends ApiResponse<Map<String, Object>> {

}
