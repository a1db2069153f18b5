/*
 * Authorized POST that reports a number of seconds to the given URL and reads a SuccessResponse.
 * The value is fixed at construction, so each report needs a new task.
 */
package melnevex.lib.ookbeeme.service.rewards.redeem;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class TimeSpentTask extends AuthorizedRequest<SuccessResponse> {
	
	private int timeSpentSeconds;
	
	public TimeSpentTask(String url, AuthorizeInfo authorizeInfo, int timeSpentSeconds) {
		super(SuccessResponse.class, url, authorizeInfo);
		this.timeSpentSeconds = timeSpentSeconds;
	}
	
	@Override
	public SuccessResponse loadDataFromNetwork() throws Exception {
		Map<String, Object> params = new HashMap<>();
		
		// The int is autoboxed into the map with no range check, so zero or negative values are
		// sent unchanged.
		params.put("timeSpentSeconds", timeSpentSeconds);
		
		return getAuthorRest().postForObject(getUrl(), params, SuccessResponse.class);
	}
	
}
