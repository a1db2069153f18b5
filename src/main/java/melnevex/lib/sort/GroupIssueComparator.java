/*
 * Orders groups of magazine issues by the first issue in each group, either newest month first or
 * by magazine name. Name order sorts by the script of the leading character before any text
 * comparison. setSortMode picks the ordering for later compare calls; it starts at SORT_BY_DATE,
 * and any value other than the two modes makes every pair equal.
 */
package melnevex.lib.sort;

import java.util.Comparator;
import java.util.List;

import melnevex.lib.data.GroupMagazineIssueInfo;
import melnevex.lib.data.MagazineIssueInfo;

public class GroupIssueComparator implements Comparator<GroupMagazineIssueInfo> {

	public static final int SORT_BY_NAME = 0;
	public static final int SORT_BY_DATE = 1;
	private static final int CHAR_THAI = 0;
	private static final int CHAR_LATIN = 1;
	private static final int CHAR_OTHER = 2;
	private int sortMode = SORT_BY_DATE;
	
	/**
	 * Compares the year, then the month, of each group's first issue, so the later one sorts first
	 * and day and time are ignored; a group with an empty list throws IndexOutOfBoundsException.
	 */
	private int compareByDate(GroupMagazineIssueInfo mi1, GroupMagazineIssueInfo mi2)
	{
		int result = 0;
		List<MagazineIssueInfo> listInfo = mi1.getListInfo();
		int y1 = listInfo.get(0).getIssueDate().getYear();
		int y2 = mi2.getListInfo().get(0).getIssueDate().getYear();
		int m1 = mi1.getListInfo().get(0).getIssueDate().getMonth();
		int m2 = mi2.getListInfo().get(0).getIssueDate().getMonth();

		if (y1 > y2)
			result = -1;
		else if (y1 < y2)
			result = 1;
		else
		{
			if (m1 > m2)
				result = -1;
			else if (m1 < m2)
				result = 1;
			else
				result = 0;
		}
		
		return result;
	}
	
	private int compareByName(GroupMagazineIssueInfo mi1, GroupMagazineIssueInfo mi2)
	{
		String name1, name2;
		int result = 0;
		int category1 = 0, category2 = 0;
		
		name1 = mi1.getListInfo().get(0).getMagazineName().toUpperCase();
		name2 = mi2.getListInfo().get(0).getMagazineName().toUpperCase();

		// Here the higher category sorts first, so names starting with any other character precede
		// Latin ones, which precede Thai; only names in the same category are compared as
		// upper-cased text. For "ABC" against a Thai name, category 1 > 0 gives -1.
		category1 = getCharCategory(name1.charAt(0));
		category2 = getCharCategory(name2.charAt(0));
				
		if (category1 == category2)
			result = name1.compareTo(name2);
		else if (category1 > category2)
			result = -1;
		else
			result = 1;
		
		return result;
	}
	
	@Override
	public int compare(GroupMagazineIssueInfo mi1, GroupMagazineIssueInfo mi2) {
		
		int result = 0;

		if (sortMode == SORT_BY_DATE)
			result = compareByDate(mi1, mi2);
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
