/*
 * Groups a magazine, one of its issues, a list of PriceInfo2 entries held as pages, and an index,
 * all set once in the constructor. The fields are package-private.
 */
package melnevex.lib.interactive.widget;

import java.util.List;

import melnevex.lib.data.MagazineInfo;
import melnevex.lib.v3.data.MagazineIssueInfo;
import melnevex.lib.v3.data.PriceInfo2;

public class MagazineLaunchData
{
	MagazineInfo magazine;
	MagazineIssueInfo issue;
	List<PriceInfo2> pages;
	int index;
	
	public MagazineLaunchData(MagazineInfo m, MagazineIssueInfo i, List<PriceInfo2> p, int ind)
	{
		magazine = m;
		issue = i;
		pages = p;
		index = ind;		
	}
	
	public MagazineInfo getMagazine() {
		return magazine;
	}
	
	public MagazineIssueInfo getIssue() {
		return issue;
	}

	public int getIndex() {
		return index;
	}
	
	public List<PriceInfo2> getPages() {
		return pages;
	}
	

}
