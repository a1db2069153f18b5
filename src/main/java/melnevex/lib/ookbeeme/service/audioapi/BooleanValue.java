/*
 * Holds one boolean from the JSON key value; absent, it stays false.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BooleanValue {
	@JsonProperty("value")
	private boolean value;

	public boolean getValue() {
		return value;
	}
}
