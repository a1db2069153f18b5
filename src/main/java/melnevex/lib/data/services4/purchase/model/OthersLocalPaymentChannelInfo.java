package melnevex.lib.data.services4.purchase.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * JSON model of one local payment channel offered for a purchase: its code, name and logo.
 */
public class OthersLocalPaymentChannelInfo implements Serializable
{
	@JsonProperty("code")
	private String code;

	@JsonProperty("name")
	private String name;

	@JsonProperty("imageUrl")
	private String imageUrl;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
