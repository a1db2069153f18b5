/*
 * Adapts a shop BookInfo to the FeatureItem interface that the feature list displays. Most getters
 * pass a BookInfo field through. getPrice builds a price label from the first price entry, with a
 * saved-percentage note. getPriceText trims that label to two decimals and appends the app's price
 * suffix. getTitle picks a name by content type.
 */
package melnevex.libv3.ui.feature.book;

import android.text.TextUtils;

import java.util.List;

import app.config.AppFeatureFlags;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.ui.feature.FeatureItem;

public class FeatureBookInfoAdapter implements FeatureItem {

	private BookInfo bookInfo;
	private String text;

	public FeatureBookInfoAdapter(BookInfo pBookInfo) {
		bookInfo = pBookInfo;
	}

	@Override
	public String getId2() {
		return bookInfo.getCode();
	}

	@Override
	public boolean isFree() {
		return bookInfo.isMatureContent();
	}

	@Override
	public String getSlug() {
		return "";
	}

	@Override
	public boolean isPurchased() {
		return bookInfo.getIsGetSample();
	}

	@Override
	public ContentType getContentType() {
		return bookInfo.getContentType();
	}

	@Override
	public String getCoverUrl() {
		return bookInfo.getCoverUrl();
	}

	@Override
	public Object getData() {
		return bookInfo;
	}

	@Override
	public String getDescription() {
		return bookInfo.getIssueName();
	}

	@Override
	public String getHeadCode() {
		return bookInfo.getHeadCode();
	}

	@Override
	public String getImageUrl() {
		return bookInfo.getCoverUrl();
	}

	@Override
	public String getIssueCode() {
		return bookInfo.getCode();
	}

	@Override
	public String getPrice() {
		int priceOriginValues = (int) bookInfo.getPrintListPrice();
		// Only the first price returned for StorageHelper.secondaryFolder counts; an empty list
		// yields a fixed message instead.
		List<PriceInfo> list = bookInfo.getSubListPricesForNonUsertestByMethod(StorageHelper.secondaryFolder);
		if (list.size() == 0) {
			return "Price is not available";
		} else {
			String savedStr = "";
			int listPrice = (int) list.get(0).getPrice();
			// The saved note appears only when that price is below the print list price. For a
			// print price of 200 and a price of 150, the result is the price text plus " (Saved
			// 25%)".
			if (listPrice < priceOriginValues) {
				savedStr = " (Saved " + discountPercent((int) bookInfo.getPrintListPrice(), (int) list.get(0).getPrice()) + "%)";
			}
			return list.get(0).getPriceText() + savedStr;
		}
	}

	@Override
	public String getPriceText() {
		String text = getPrice();
		if (!text.equalsIgnoreCase("FREE")) {
			int index = text.indexOf(".");
			// Cuts everything after the second digit following the first dot: "12.345" becomes
			// "12.34", while "12.3" and "12.34" are kept.
			if (index != -1 && getPrice().substring(index, getPrice().length()).length() > 2) {
				text = text.substring(0, index + 3);
			}
			// getSlug is always empty here, so only the suffix is appended.
			if (TextUtils.isEmpty(getSlug())) {
				text = text + AppFeatureFlags.getPriceSuffix();
			} else {
				text = text + AppFeatureFlags.getPriceSuffix() + getSlug();
			}
		}
		return text;
	}

	protected int discountPercent(int listPrice, int originValues) {
		int saved = listPrice - originValues;
		// The product is divided as integers before Math.round sees it, so the percentage is
		// truncated: 200 and 151 give 49*100/200 = 24.
		return Math.round(saved * 100 / listPrice);
	}

	@Override
	public String getTitle() {
		String name = bookInfo.getMagazineName();
		// The magazine name is the default and stays for books; magazines and newspapers use the
		// issue name instead.
		if (bookInfo.getContentType() == ContentType.BOOK) {
			name = bookInfo.getMagazineName();
		} else if (bookInfo.getContentType() == ContentType.NEWSPAPER || bookInfo.getContentType() == ContentType.MAGAZINE) {
			name = bookInfo.getIssueName();
		}
		return name;
	}

	@Override
	public double getRate() {
		return 0;
	}

	@Override
	public String getAuthor() {
		return "";
	}

	@Override
	public boolean isDisney() {
		return bookInfo.isDisney();
	}

	@Override
	public String getSubtitle() {
		return "no highlightColor";
	}

	@Override
	public int getPermission() {
		return 0;
	}

	@Override
	public String toString() {
		return "FeatureBookInfoAdapter{" +
				"data=" + bookInfo +
				'}';
	}
}
