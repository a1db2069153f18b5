/*
 * Holds a single boolean bound from the JSON key value; it stays false when that key is absent.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BooleanValueModel {
	@JsonProperty("value")
	private boolean value = false;

	public boolean getValue() {
		return value;
	}
}
