/*
 * Adapts a WidgetInfo entry from a widget response to the FeatureItem interface, mostly by passing
 * its fields through. Both the content type and the Disney flag come from parsing the entry's item
 * type, and getPriceText formats the raw price string.
 */
package melnevex.libv3.ui.feature.book;

import android.text.TextUtils;

import app.config.AppFeatureFlags;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.FeatureItem;

public class FeatureWidgetInfoAdapter implements FeatureItem {

	private final WidgetInfo widgetInfo;
	private double rate;

	public FeatureWidgetInfoAdapter(WidgetInfo pWidgetInfo) {
		widgetInfo = pWidgetInfo;
		rate = widgetInfo.getRate();
	}

	@Override
	public String getId2() {
		// The link URL serves as the item's id; head code and issue code both return the item
		// code.
		return widgetInfo.getLinkUrl();
	}

	@Override
	public boolean isFree() {
		return widgetInfo.isMatureContent();
	}

	@Override
	public String getSlug() {
		// The save text serves as the slug, so getPriceText appends it after the price suffix.
		return widgetInfo.getSave();
	}

	@Override
	public boolean isPurchased() {
		return widgetInfo.getIsGetSample();
	}

	@Override
	public ContentType getContentType() {
		return ContentType.parseType(widgetInfo.getItemType());
	}

	@Override
	public String getCoverUrl() {
		return widgetInfo.getCoverUrl();
	}

	@Override
	public Object getData() {
		return widgetInfo;
	}

	@Override
	public String getDescription() {
		return widgetInfo.getDescription();
	}

	@Override
	public String getHeadCode() {
		return widgetInfo.getItemCode();
	}

	@Override
	public String getImageUrl() {
		return widgetInfo.getImageUrl();
	}

	@Override
	public String getIssueCode() {
		return widgetInfo.getItemCode();
	}

	@Override
	public String getPrice() {
		return widgetInfo.getPrice();
	}

	@Override
	public String getPriceText() {
		String text = getPrice();
		if (!text.equalsIgnoreCase("FREE")) {
			int index = text.indexOf(".");
			// Keeps at most two digits after the first dot, so "99.999" becomes "99.99". A price
			// of "FREE", in any letter case, is returned as is, with no suffix.
			if (index != -1 && getPrice().substring(index, getPrice().length()).length() > 2) {
				text = text.substring(0, index + 3);
			}
			if (TextUtils.isEmpty(getSlug())) {
				text = text + AppFeatureFlags.getPriceSuffix();
			} else {
				text = text + AppFeatureFlags.getPriceSuffix() + getSlug();
			}
		}

		return text;
	}

	@Override
	public double getRate() {
		return widgetInfo.getRate();
	}

	@Override
	public String getTitle() {
		return widgetInfo.getTitle();
	}

	@Override
	public String getAuthor() {
		// The highlight text and colour feed the item view's cover strip as its text and its
		// colour name.
		return widgetInfo.getHightLightText();
	}

	@Override
	public boolean isDisney() {
		if (ContentType.parseType(widgetInfo.getItemType()).equals(ContentType.DISNEYBOOK)) {
			return true;
		}
		return false;
	}

	@Override
	public String getSubtitle() {
		return widgetInfo.getHighLightColor();
	}

	@Override
	public int getPermission() {
		return 0;
	}

}
