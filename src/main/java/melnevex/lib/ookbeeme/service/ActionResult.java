/*
 * Result of a server action: a message for the user and a success flag. It is filled either by
 * Jackson through the annotated fields or from an org.json object.
 */
package melnevex.lib.ookbeeme.service;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

public class ActionResult {
	@JsonProperty("userMessage")
	private String userMessage;

	@JsonProperty("isSuccess")
	private boolean isSuccess;

	public ActionResult() {
	}

	public String getUserMessage() {
		return userMessage;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public void setUserMessage(String userMessage) {
		this.userMessage = userMessage;
	}

	public ActionResult(JSONObject json) {
		// Missing keys give an empty message and false.
		this.userMessage = json.optString("userMessage");
		this.isSuccess = json.optBoolean("isSuccess");
	}
}
