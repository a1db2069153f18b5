package melnevex.lib.v3.data;

import static org.junit.Assert.assertEquals;

import melnevex.lib.data.BookMarksInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    /** A bookmark made in the afternoon keeps its time once saved and loaded again (and BookMarksInfo's, of the same format). */
    @Test
    public void anAfternoonBookmarkKeepsItsTimeOnceSavedAndLoaded() throws Exception {
        String saved = "{\"sourceIndex\":3,\"presentIndex\":4,\"SaveName\":\"Page 4\",\"MarkDate\":\"2024/05/06 14:30:00\"}";
        Bookmark mark = new Bookmark(new JSONObject(saved));
        assertEquals(mark.getMarkDate(), new Bookmark(mark.toJson()).getMarkDate());
        BookMarksInfo info = new BookMarksInfo(new JSONObject(saved));
        assertEquals(info.getDate(), new BookMarksInfo(info.parseToJson()).getDate());
    }
}
