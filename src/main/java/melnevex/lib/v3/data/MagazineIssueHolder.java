/*
 * Keeps a list of magazine issues together with the one currently chosen. The list starts empty
 * and non-null, but setIssues can replace it with any list, including null. Nothing checks that
 * the current issue belongs to the list.
 */
package melnevex.lib.v3.data;

import java.util.ArrayList;
import java.util.List;

public class MagazineIssueHolder {

	private List<MagazineIssueInfo> issues;
	private MagazineIssueInfo currentIssue;

	public List<MagazineIssueInfo> getIssues() {
		return issues;
	}

	public MagazineIssueInfo getCurrentIssue() {
		return currentIssue;
	}

	public MagazineIssueHolder() {
		issues = new ArrayList<>();
	}

	public void setIssues(List<MagazineIssueInfo> issues) {
		this.issues = issues;
	}

	public void setCurrentIssue(MagazineIssueInfo issue) {
		this.currentIssue = issue;
	}

}
