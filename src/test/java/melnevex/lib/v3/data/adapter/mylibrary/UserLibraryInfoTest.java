package melnevex.lib.v3.data.adapter.mylibrary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserLibraryInfoTest {

    /** The JSON of a library item keeps its author under Author and its name under IssueName. */
    @Test
    public void parseToJsonKeepsTheAuthor() throws Exception {
        UserLibraryInfo info = new UserLibraryInfo();
        info.setName("Issue 5");
        info.setAuthor("A. Writer");
        assertEquals("A. Writer", info.parseToJson().getString("Author"));
        assertEquals("Issue 5", info.parseToJson().getString("IssueName"));
    }
}
