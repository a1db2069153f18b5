/*
 * A plain mutable record of a product's title, subtitle, thumbnail URL, quantity and rank. It is
 * filled through setters with no validation, so strings start as null and numbers as 0 until set.
 */
package melnevex.lib.v3.data;

public class ProductSummary {

	private int quantity;
	private int rank;
	private String subtitle;
	private String thumbnailUrl;
	private String title;

	public String getTitle() {
		return title;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public int getRank() {
		return rank;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setTitle(String aTitle) {
		title = aTitle;
	}

	public void setQuantity(int aQuantity) {
		quantity = aQuantity;
	}

	public void setThumbnailUrl(String aUrl) {
		thumbnailUrl = aUrl;
	}

	public void setRank(int aRank) {
		rank = aRank;
	}

	public void setSubtitle(String aSubtitle) {
		subtitle = aSubtitle;
	}


}
