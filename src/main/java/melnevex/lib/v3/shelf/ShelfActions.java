/*
 * Static shelf operations that take a ShelfFilterState, an issue list or a single
 * MagazineIssueInfo and return nothing, so callers need no instance and get no result back.
 */
package melnevex.lib.v3.shelf;

import java.util.List;

import melnevex.lib.v3.data.MagazineIssueInfo;

public class ShelfActions {

    public static void applyFilter(ShelfFilterState filter) {

    }

    public static void showIssues(List<MagazineIssueInfo> issuesInfos) {

    }

    public static void addIssue(MagazineIssueInfo issueInfo) {

    }

    public static void removeIssue(MagazineIssueInfo issueInfo) {

    }

    public static void selectIssue(MagazineIssueInfo issueInfo) {
    }

    public static void openIssue(MagazineIssueInfo issueInfo) {
    }
}
