package melnevex.lib.ookbeeme.services.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A clickable area on a message image: its position and size in the image's own pixels, and the
 * link it opens.
 */
public class MessageMappingInfo implements Serializable {

	@JsonProperty("left")
	private float left;
	@JsonProperty("top")
	private float top;
	@JsonProperty("width")
	private float width;
	@JsonProperty("height")
	private float height;
	@JsonProperty("linkUrl")
	private String linkUrl;

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
