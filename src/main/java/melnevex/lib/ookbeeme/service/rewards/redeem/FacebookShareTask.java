/*
 * POSTs a share report to the given URL. The constructor stores the Facebook app ID, post ID,
 * access token and machineId. loadDataFromNetwork then sends them as a map request body and
 * deserializes the reply into FacebookShareRequest.
 */
package melnevex.lib.ookbeeme.service.rewards.redeem;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class FacebookShareTask extends BaseRestSpiceRequest<FacebookShareRequest> {
	
	private String facebookAppId;
	private String facebookPostId;
	private String facebookAccessToken;
	private String machineId;
	
	public FacebookShareTask(String url, String appId, String postId, String accessToken, String machineId) {
		super(url, FacebookShareRequest.class);
		this.facebookAppId = appId;
		this.facebookPostId = postId;
		this.facebookAccessToken = accessToken;
		this.machineId = machineId;
	}
	
	@Override
	public FacebookShareRequest loadDataFromNetwork() throws Exception {
		// All four keys go into the map whatever their values, nulls included. How the map is
		// written out is left to the REST template's converters.
		Map<String, Object> params = new HashMap<>();
		
		params.put("facebookAppId", facebookAppId);
		params.put("facebookPostId", facebookPostId);
		params.put("facebookAccessToken", facebookAccessToken);
		params.put("machineId", machineId);
		
		return getCustomHeaderRest().postForObject(getUrl(), params, FacebookShareRequest.class);
	}
	
}
