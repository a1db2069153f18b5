package melnevex.lib.ookbeeme.services.message;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Number of messages of the user.
 */
public class GetCountMessageInfo {

	@JsonProperty("count")
	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
