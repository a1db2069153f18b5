/*
 * Maps a JSON status object, reading the isSuccess key into success and userMessage into
 * userMessage.
 */
package melnevex.lib.ookbeeme.service;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ApiStatus {

	@JsonProperty("userMessage")
	private String userMessage;

	@JsonProperty("isSuccess")
	private boolean success;

	public String getUserMessage() {
		return userMessage;
	}

	public boolean isSuccess() {
		return success;
	}

}
