package melnevex.lib.ookbeeme.service.account2.corp;

import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Reply to updating the corporate user data; its data is kept as the JSON object the server sent.
 */
public class CorpUpdateResponse extends ApiResponse<Map<String, Object>> {

}
