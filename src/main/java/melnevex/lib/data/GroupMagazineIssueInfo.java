/*
 * Bundles one magazine issue with a list of issues. The list starts empty, but setListInfo stores
 * whatever it is given, null included.
 */
package melnevex.lib.data;

import java.util.ArrayList;
import java.util.List;

public class GroupMagazineIssueInfo {

	private List<MagazineIssueInfo> _listInfo = new ArrayList<MagazineIssueInfo>();

	private MagazineIssueInfo _magazineIssueInfo;

	public List<MagazineIssueInfo> getListInfo() {
		return _listInfo;
	}

	public MagazineIssueInfo getMagazineIssueInfo() {
		return _magazineIssueInfo;
	}

	public void setListInfo(List<MagazineIssueInfo> aListInfo) {
		_listInfo = aListInfo;
	}

	public void setMagazineIssueInfo(MagazineIssueInfo aInfo) {
		_magazineIssueInfo = aInfo;
	}

}
