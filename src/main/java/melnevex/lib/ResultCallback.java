package melnevex.lib;

import melnevex.lib.ui.reader.issue.IssueInfo;

/**
 * Delivers a single IssueInfo result to the caller.
 */
public interface ResultCallback {
	public void onResult(IssueInfo info);

}
