/*
 * Keeps a book's pages in display order, optionally reversed, and maps positions to spread
 * indexes. All lookups go through orderedPages, which is rebuilt from the source list whenever the
 * direction changes.
 */
package melnevex.lib.ui.custom;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.PageInfo;

public class PageSpreads {

	private List<PageInfo> pages = new ArrayList<PageInfo>();
	private List<PageInfo> orderedPages = new ArrayList<PageInfo>();
	private Activity activity;
	private boolean extraFlag;
	private boolean oddPageCount;
	private int halfCount;
	private boolean reversed;

	public PageSpreads(Activity activity, List<PageInfo> pages) {
		this.activity = activity;
		this.pages = pages;

		// Parity and half count come from the list size at construction only.
		this.oddPageCount = pages.size() % 2 != 0;
		this.halfCount = pages.size() / 2;
		rebuildOrder();
	}

	private void clearOrdered() {
		orderedPages.clear();
	}

	private void rebuildOrder() {
		clearOrdered();
		orderedPages.addAll(pages);
		if (reversed) {
			Collections.reverse(orderedPages);
		}
	}

	public int toSpreadIndex(int originalPosition, boolean twinPage) {
		// Twin mode maps p to 2p-1, e.g. 3 to 5; otherwise to (p+1)/2 rounded down, e.g. 5 to 3
		// and 4 to 2.
		return twinPage ? 2 * originalPosition - 1 : (originalPosition + 1) / 2;
	}

	public int getPageCount() {
		return orderedPages.size();
	}

	public PageInfo getPageAt(int position) {
		// A position past the end gives null; a negative position reaches List.get, which throws.
		if (position > orderedPages.size() - 1) {
			return null;
		}
		return orderedPages.get(position);
	}

	public int indexOfPage(PageInfo info) {
		return orderedPages.indexOf(info);
	}

	public boolean isReversed() {
		return reversed;
	}

	public boolean hasOddPages() {
		return this.oddPageCount;
	}

	/**
	 * Sets the extra flag.
	 *
	 * @param bExtraFlag
	 *            the extra flag
	 */
	public void setExtraFlag(boolean bExtraFlag) {
		extraFlag = bExtraFlag;
	}

	public void setReversed(boolean reversed) {
		if (this.reversed == reversed) {
			return;
		}

		this.reversed = reversed;
		rebuildOrder();
	}
}
