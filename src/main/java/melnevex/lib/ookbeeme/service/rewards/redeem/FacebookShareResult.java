/*
 * Holds the single userMessage string that Jackson binds from the share reply.
 */
package melnevex.lib.ookbeeme.service.rewards.redeem;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FacebookShareResult {
	
	@JsonProperty("userMessage")
	private String userMessage;
	
	public String getUserMessage() {
		return userMessage;
	}
	
}
