package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Result of restoring or deleting an a-la-carte item: whether the server did it.
 */
public class RestoreAlacarteInfo {
	@JsonProperty("value")
	private boolean value;

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
