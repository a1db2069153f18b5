/*
 * Result of a read submission, filled either by Jackson through the no-argument constructor and
 * annotated fields, or by the JSONObject constructor that SubmitMessageReadJsonRequest calls.
 */
package melnevex.lib.ookbeeme.services.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

public class SubmitMessageReadInfo {
	
	@JsonProperty("userMessage")
	 private String userMessage;
	 @JsonProperty("isSuccess")
	 private boolean isSuccess;
	 
	public SubmitMessageReadInfo(){}


	
	
	public String getUserMessage() {
		return userMessage;
	}




	public boolean isSuccess() {
		return isSuccess;
	}




	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}




	public void setUserMessage(String aUserMessage) {
		userMessage = aUserMessage;
	}




	public SubmitMessageReadInfo(JSONObject aJson) {
		
		// optBoolean and optString yield false and an empty string for a missing key instead of
		// throwing.
		isSuccess = aJson.optBoolean("isSuccess");
		userMessage = aJson.optString("userMessage");
	}
	 
	
}
