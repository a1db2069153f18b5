/*
 * Orders magazines either by ascending sort index or by name, where a leading Thai letter sorts
 * before a Latin letter, which sorts before anything else. sortMode starts at 0, matching
 * SORT_BY_INDEX as declared, and any mode value other than the index mode selects name order.
 */
package melnevex.lib.sort;

import java.util.Comparator;

import melnevex.lib.data.MagazineInfo;

public class MagazineInfoComparator implements Comparator<MagazineInfo> {
	
	public static int SORT_BY_INDEX = 0;
	public static int SORT_BY_NAME = 1;
	
	private static final int CHAR_THAI = 0;
	private static final int CHAR_LATIN = 1;
	private static final int CHAR_OTHER = 2;
	private int sortMode = 0;
	
	private int compareByName(MagazineInfo mi1, MagazineInfo mi2)
	{
		String name1, name2;
		int result = 0;
		
		name1 = mi1.getMagazineName();
		name2 = mi2.getMagazineName();

		int category1 = getCharCategory(name1.charAt(0));
		int category2 = getCharCategory(name2.charAt(0));
				
		// Names are compared as stored, without case folding, so among Latin names "Zoo" sorts
		// before "apple" because uppercase letters have lower code points.
		if (category1 == category2)
			result = name1.compareTo(name2);
		else if (category1 < category2)
			result = -1;
		else
			result = 1;
		
		return result;
	}

	@Override
	public int compare(MagazineInfo mi1, MagazineInfo mi2) {
		
		int result = 0;
		
		if (sortMode == SORT_BY_INDEX)  {
			int v1 = mi1.getSortIndex();
			int v2 = mi2.getSortIndex();
							
			if (v1 < v2)
				result = -1;
			else if (v1 > v2)
				result = 1;
			else	
				result = 0;	
		} else {
			result = compareByName(mi1, mi2);
		}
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
