package melnevex.lib.ookbeeme.service.auth;

import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Reply to connecting a Facebook account: the linked account ids, kept as the JSON object the
 * server sent.
 */
public class AccountIdsResponse extends ApiResponse<Map<String, Object>> {

}
