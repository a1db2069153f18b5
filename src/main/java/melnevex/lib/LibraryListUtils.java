package melnevex.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.sort.MagazineIssueComparator;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * Filtering helpers for library and magazine issue lists; each returns a new list unless noted,
 * and never alters the input order.
 */
public class LibraryListUtils {
	/**
	 * A null series code means no filter and returns the same list instance, not a copy; items
	 * with a null series code never match.
	 */
	public static List<UserLibraryInfo> filterBySeriesCode(List<UserLibraryInfo> data, String bookSeriesCode) {
		if (bookSeriesCode == null) {
			return data;
		}
		List<UserLibraryInfo> res = new ArrayList<UserLibraryInfo>();
		for (UserLibraryInfo book : data) {
			String code = book.getBookSeriesCode();
			if (code == null) {
				continue;
			}
			if (bookSeriesCode.equals(code)) {
				res.add(book);
			}
		}
		return res;
	}

	@Deprecated
	public static List<MagazineIssueInfo> sortIssues(List<MagazineIssueInfo> issues) {
		MagazineIssueComparator sorter = new MagazineIssueComparator();
		sorter.setSortMode(MagazineIssueComparator.SORT_BY_DATE);
		Collections.sort(issues, sorter);
		return issues;
	}

	/**
	 * Keeps issues whose head code equals the given one; headCode must not be null or this throws
	 * on the first item.
	 */
	public static List<MagazineIssueInfo> filterByHeadCode(List<MagazineIssueInfo> data, String headCode) {
		List<MagazineIssueInfo> res = new ArrayList<MagazineIssueInfo>();
		int maxSize = data.size();
		for (int i = 0; i < maxSize; i++) {
			MagazineIssueInfo book = data.get(i);
			if (headCode.equals(book.getHeadCode())) {
				res.add(book);
			}
		}
		return res;
	}

	/**
	 * A null magazine code returns the input list unchanged; items with a null magazine code never
	 * match.
	 */
	public static List<UserLibraryInfo> filterByMagazineCode(List<UserLibraryInfo> data, String magazineCode) {
		if (magazineCode == null) {
			return data;
		}
		List<UserLibraryInfo> res = new ArrayList<UserLibraryInfo>();
		for (UserLibraryInfo book : data) {
			String code = book.getMagazineCode();
			if (code == null) {
				continue;
			}
			if (magazineCode.equals(code)) {
				res.add(book);
			}
		}
		return res;
	}

	/**
	 * Keeps one representative per group in first-seen order: non-book items group by magazine
	 * code, books by series code; ungroupable items are always kept.
	 */
	public static List<UserLibraryInfo> collapseGroups(List<UserLibraryInfo> data) {
		List<UserLibraryInfo> res = new ArrayList<UserLibraryInfo>();
		for (UserLibraryInfo book : data) {
			if (!book.canHaveGroup()) {
				res.add(book);
				continue;
			}
			boolean isSame = false;
			for (UserLibraryInfo check : res) {
				boolean displayTogether = false;
				boolean bothBook = false;
				boolean bothCanHaveGroup = false;
				if (!check.isBookType() || !book.isBookType()) {
					bothBook = false;
				} else {
					bothBook = true;
				}
				if (!check.canHaveGroup() || !book.canHaveGroup()) {
					bothCanHaveGroup = false;
				} else {
					bothCanHaveGroup = true;
				}
				// Both items passed canHaveGroup here, and the codes are dereferenced without a
				// null check, so a groupable item needs a non-null code for its kind.
				if (!bothBook && bothCanHaveGroup && check.getMagazineCode().equals(book.getMagazineCode())) {
					displayTogether = true;
					book.getPurchaseDate();
				} else if (bothBook && bothCanHaveGroup && check.getBookSeriesCode().equals(book.getBookSeriesCode())) {
					displayTogether = true;
				}
				if (displayTogether) {
					isSame = true;
					break;
				}
			}
			if (!isSame) {
				res.add(book);
			}
		}
		return res;
	}

	/**
	 * @deprecated groups issues by head code and keeps only the one with the
	 *             latest issue date for each magazine
	 */
	@Deprecated
	public static List<MagazineIssueInfo> keepLatestIssues(List<MagazineIssueInfo> data) {
		// Keeps the first-seen issue per head code, replaced only by a strictly later non-null
		// issue date; ties keep the earlier entry.
		List<MagazineIssueInfo> res = new ArrayList<MagazineIssueInfo>();
		int maxSize = data.size();
		for (int i = 0; i < maxSize; i++) {
			MagazineIssueInfo book = data.get(i);
			boolean skip = false;
			int s = res.size();
			for (int j = 0; j < s; j++) {
				MagazineIssueInfo check = res.get(j);
				if (check.getHeadCode().equals(book.getHeadCode())) {
					// compare date to see which should apply
					if (book.getIssueDate() != null) {
						if (book.getIssueDate().after(check.getIssueDate())) {
							// replace
							res.set(j, book);
						}
					}
					skip = true;
					break;
				}
			}
			if (!skip) {
				res.add(book);
			}
		}
		// sort before return
		MagazineIssueComparator sorter = new MagazineIssueComparator();
		// Mode 0 here, unlike mode 1 in sortIssues.
		sorter.setSortMode(MagazineIssueComparator.SORT_BY_NAME);
		Collections.sort(res, sorter);

		return res;
	}
}
