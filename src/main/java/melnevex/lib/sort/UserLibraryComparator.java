/*
 * Orders library items either by purchase date, newest first, or by name grouped by the script of
 * the first character. setSortMode selects the mode, which starts at SORT_BY_PURCHASE_DATE. For
 * any mode other than that and SORT_BY_NAME, compare returns 0 for every pair.
 */
package melnevex.lib.sort;

import java.util.Comparator;
import java.util.Date;

import melnevex.lib.DisplayUtils;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

public class UserLibraryComparator implements Comparator<UserLibraryInfo> {

	public static final int SORT_BY_NAME = 0;
	public static final int SORT_BY_PURCHASE_DATE = 1;
	public static final int SORT_BY_TITLE = 2;
	public static final int SORT_BY_AUTHOR = 3;


	private static final int CHAR_THAI = 1;
	private static final int CHAR_LATIN = 2;
	private static final int CHAR_OTHER = 0;
	private int sortMode = SORT_BY_PURCHASE_DATE;
	
	private int compareByPurchaseDate(UserLibraryInfo mi1, UserLibraryInfo mi2)
	{
		int result = 0;
		
		// Purchase dates are strings, parsed on every comparison with the pattern "dd/MM/yyyy
		// HH:mm:ss". If either parse yields null the pair counts as equal; otherwise the later
		// purchase sorts first.
		Date d1 = DisplayUtils.parseDate(mi1.getPurchaseDate(), "dd/MM/yyyy HH:mm:ss");
		Date d2 = DisplayUtils.parseDate(mi2.getPurchaseDate(), "dd/MM/yyyy HH:mm:ss");

		if (d1 == null || d2 == null) 
			return 0;
		result = d2.compareTo(d1);
		
		return result;
	}
	
	private int compareByName(UserLibraryInfo mi1, UserLibraryInfo mi2)
	{
		String name1, name2;
		int result = 0;
		
		name1 = mi1.getMagazineName().toLowerCase();
		name2 = mi2.getMagazineName().toLowerCase();

		// Because CHAR_OTHER is 0, other characters come before Thai and Thai before Latin; names
		// are lower-cased first, so Latin case does not affect the order.
		int category1 = getCharCategory(name1.charAt(0));
		int category2 = getCharCategory(name2.charAt(0));
				
		if (category1 == category2)
			result = name1.compareTo(name2);
		else if (category1 < category2)
			result = -1;
		else
			result = 1;
		
		return result;
	}
	
	@Override
	public int compare(UserLibraryInfo mi1, UserLibraryInfo mi2) {
		
		int result = 0;
		
		if (sortMode == SORT_BY_PURCHASE_DATE) 
			result = compareByPurchaseDate(mi1, mi2);
		else if (sortMode == SORT_BY_NAME)
			result = compareByName(mi1, mi2);

		return result;
	}
	
	public void setSortMode(int mode) {
		sortMode = mode;
	} 
	
	private final int getCharCategory(char c)
	{
		if (c >= '\u0E01' && c <= '\u0E5B') // Thai character
		{
			return CHAR_THAI;
		}
		else if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) // a-z,A-Z character
		{
			return CHAR_LATIN;
		}
		else 
			return CHAR_OTHER;
	}

}
