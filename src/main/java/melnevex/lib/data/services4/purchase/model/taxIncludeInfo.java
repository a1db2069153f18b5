/*
 * Jackson model that binds a JSON object's "message" and "taxPercent" keys to annotated private
 * fields, with plain getters and setters.
 */
package melnevex.lib.data.services4.purchase.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class taxIncludeInfo
{

	@JsonProperty("message")
	private String message;

	/**
	 * Primitive float, so a JSON object without this key leaves it at 0.
	 */
	@JsonProperty("taxPercent")
	private float taxPercent;
	
	public String getmessage() {
		return message;
	}

	public float gettaxPercent() {
		return taxPercent;
	}

	
	public void setmessage(String tmessage) {
		message = tmessage;
	}

	public void settaxPercent(float taxpercent) {
		taxPercent = taxpercent;
	}
	
}
