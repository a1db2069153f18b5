/*
 * Bound by Jackson from the keys disableShare and itemURL. The empty public constructor lets
 * Jackson create it, and since there are no setters, the values come only from binding.
 */
package melnevex.lib.v3.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ShareSettings {

	@JsonProperty("disableShare")
	private boolean shareDisabled;

	@JsonProperty("itemURL")
	private String itemUrl;

	public String getItemUrl() {
		return itemUrl;
	}

	public boolean isShareDisabled() {
		return shareDisabled;
	}

	public ShareSettings() {

	}
}
