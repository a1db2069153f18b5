/*
 * Carries a single integer from the JSON "value" field; the value stays 0 when the field is
 * absent.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ValueIntegerInfo {

	@JsonProperty("value")
	private int value;
	
	public ValueIntegerInfo() {
		
	}

	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}
	
}
