package melnevex.lib;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.sort.MagazineIssueComparator;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryListUtilsTest {

    private static UserLibraryInfo item(String code, String type, String magazine, String series) {
        UserLibraryInfo info = new UserLibraryInfo();
        info.setIssueCode(code);
        info.setItemType(type);
        info.setMagazineCode(magazine);
        info.setBookSeriesCode(series);
        return info;
    }

    private static MagazineIssueInfo issue(String code, String name, long time) {
        MagazineIssueInfo info = new MagazineIssueInfo(code);
        info.setMagazineName(name);
        info.setIssueDate(time < 0 ? null : new Date(time));
        return info;
    }

    private static List<String> codes(List<?> list) {
        List<String> codes = new ArrayList<>();
        for (Object o : list) {
            codes.add(o instanceof UserLibraryInfo ? ((UserLibraryInfo) o).getIssueCode() : ((MagazineIssueInfo) o).getIssueCode());
        }
        return codes;
    }

    @Test
    public void shelfByTitleShowsOneItemPerMagazineAndPerBookSeries() {
        List<UserLibraryInfo> shelf = Arrays.asList(
                item("m1", UserLibraryInfo.TYPE_MAGAZINE, "MAG", null),
                item("b1", UserLibraryInfo.TYPE_BOOK, "PUB", "S1"),
                item("m2", UserLibraryInfo.TYPE_MAGAZINE, "MAG", null),
                item("b2", UserLibraryInfo.TYPE_BOOK, "PUB", "S1"),
                item("b3", UserLibraryInfo.TYPE_BOOK, "PUB", null),
                item("b4", UserLibraryInfo.TYPE_BOOK, "PUB", null),
                item("b5", UserLibraryInfo.TYPE_BOOK, "PUB", "S2"));

        assertEquals(Arrays.asList("m1", "b1", "b3", "b4", "b5"), codes(LibraryListUtils.collapseGroups(shelf)));
    }

    @Test
    public void backIssuesSortNewestFirstAndNamesPutOtherThenThaiThenLatin() {
        List<MagazineIssueInfo> issues = new ArrayList<>(Arrays.asList(
                issue("old", "b", 1000L), issue("new", "a", 3000L), issue("mid", "c", 2000L)));
        MagazineIssueComparator comparator = new MagazineIssueComparator();
        comparator.setSortMode(MagazineIssueComparator.SORT_BY_DATE);
        Collections.sort(issues, comparator);
        assertEquals(Arrays.asList("new", "mid", "old"), codes(issues));

        issues = new ArrayList<>(Arrays.asList(
                issue("latin", "Zebra", 0), issue("thai", "\u0E01\u0E32\u0E23", 0), issue("digit", "7 Days", 0), issue("lower", "apple", 0)));
        comparator.setSortMode(MagazineIssueComparator.SORT_BY_NAME);
        Collections.sort(issues, comparator);
        assertEquals(Arrays.asList("digit", "thai", "lower", "latin"), codes(issues));
    }

    @Test
    public void latestIssuePerMagazineIsKept() {
        MagazineIssueInfo a1 = issue("a1", "A", 1000L);
        MagazineIssueInfo a2 = issue("a2", "A", 5000L);
        MagazineIssueInfo a3 = issue("a3", "A", -1);
        MagazineIssueInfo b1 = issue("b1", "B", 2000L);
        for (MagazineIssueInfo i : Arrays.asList(a1, a2, a3)) {
            i.setHeadCode("HA");
        }
        b1.setHeadCode("HB");

        assertEquals(Arrays.asList("a2", "b1"), codes(LibraryListUtils.keepLatestIssues(Arrays.asList(a1, b1, a2, a3))));
    }

    @Test
    public void magazineFilterSkipsItemsWithoutMagazineCode() {
        List<UserLibraryInfo> shelf = Arrays.asList(
                item("m1", UserLibraryInfo.TYPE_MAGAZINE, "MAG", null),
                item("b1", UserLibraryInfo.TYPE_BOOK, null, "S1"),
                item("o1", UserLibraryInfo.TYPE_MAGAZINE, "OTHER", null));

        assertEquals(Arrays.asList("m1"), codes(LibraryListUtils.filterByMagazineCode(shelf, "MAG")));
    }
}
