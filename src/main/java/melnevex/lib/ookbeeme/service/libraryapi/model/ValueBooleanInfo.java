package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

/**
 * A single boolean result, read from the "value" key.
 */
public class ValueBooleanInfo {
	@JsonProperty("value")
	private boolean value;

	public ValueBooleanInfo() {
	}

	/**
	 * A missing or non-boolean value reads as false.
	 */
	public ValueBooleanInfo(JSONObject json) {
		value = json.optBoolean("value");
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
