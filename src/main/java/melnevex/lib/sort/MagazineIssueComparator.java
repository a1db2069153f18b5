/*
 * Orders single magazine issues by one of four modes chosen with setSortMode: newest issue date
 * first, name, ascending sort index, or author. Name and author orders first rank the script of
 * the leading character: other characters first, then Thai, then Latin, since CHAR_OTHER is 0.
 * Text is compared only within the same group. The mode starts at SORT_BY_DATE, and an unknown
 * mode makes every pair equal.
 */
package melnevex.lib.sort;

import java.util.Comparator;
import java.util.Date;

import melnevex.lib.data.MagazineIssueInfo;

public class MagazineIssueComparator implements Comparator<MagazineIssueInfo> {

	public static final int SORT_BY_NAME = 0;
	public static final int SORT_BY_DATE = 1;
	public static final int SORT_BY_INDEX = 2;
	public static final int SORT_BY_AUTHOR = 3;
	private static final int CHAR_THAI = 1;
	private static final int CHAR_LATIN = 2;
	private static final int CHAR_OTHER = 0;
	private int sortMode = SORT_BY_DATE;
	
	private int compareByAuthor(MagazineIssueInfo mi1, MagazineIssueInfo mi2)
	{
		String au1, au2;
		int result = 0;
		
		au1 = mi1.getAuthor();
		au2 = mi2.getAuthor();

		// empty authors come first, two empty authors are equal
		if (au1.length() == 0)
			result = au2.length() == 0 ? 0 : -1;
		else if (au2.length() == 0)
			result = 1;
		else 
		{
			// Authors keep their case, unlike names, so among Latin authors "Zed" sorts before
			// "amy".
			int category1 = getCharCategory(au1.charAt(0));
			int category2 = getCharCategory(au2.charAt(0));
				
			if (category1 == category2)
				result = au1.compareTo(au2);
			else if (category1 < category2)
				result = -1;
			else
				result = 1;
		}			
			
		return result;
	}
	
	private int compareByDate(MagazineIssueInfo mi1, MagazineIssueInfo mi2)
	{
		int result = 0;
		
		Date d1 = mi1.getIssueDate();
		Date d2 = mi2.getIssueDate();
		
		
		// A missing date sorts after every dated issue; two missing dates are equal, which keeps
		// the order transitive.
		if (d1 == null || d2 == null) 
			return d1 == null ? (d2 == null ? 0 : 1) : -1;
		// The arguments are reversed so that the later date comes first.
		result = d2.compareTo(d1);
		
		return result;
	}
	
	private int compareByName(MagazineIssueInfo mi1, MagazineIssueInfo mi2)
	{
		String name1, name2;
		int result = 0;
		
		// Lower-casing makes Latin names compare without regard to case; the first character also
		// decides the script group, and an empty name throws StringIndexOutOfBoundsException.
		name1 = mi1.getMagazineName().toLowerCase();
		name2 = mi2.getMagazineName().toLowerCase();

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
	
	/**
	 * Ascending by index; equal indexes return 0, so a stable sort keeps their prior relative
	 * order.
	 */
	private int compareBySortIndex(MagazineIssueInfo mi1, MagazineIssueInfo mi2)
	{
		int result = 0;
		int v1 = mi1.getSortIndex();
		int v2 = mi2.getSortIndex();
		
		if (v1 < v2)
			result = -1;
		else if (v1 > v2)
			result = 1;
			
		return result;
		
	}

	@Override
	public int compare(MagazineIssueInfo mi1, MagazineIssueInfo mi2) {
		
		int result = 0;

		if (sortMode == SORT_BY_DATE)
			result = compareByDate(mi1, mi2);
		else if (sortMode == SORT_BY_NAME)
			result = compareByName(mi1, mi2);
		else if (sortMode == SORT_BY_INDEX)
			result = compareBySortIndex(mi1, mi2);
		else if (sortMode == SORT_BY_AUTHOR)
			result = compareByAuthor(mi1, mi2);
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
