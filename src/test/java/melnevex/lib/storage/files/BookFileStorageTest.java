package melnevex.lib.storage.files;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookFileStorageTest {

    @Test
    public void audioLinkWhoseCodeHasABGivesTheCode() {
        assertEquals("book42", BookFileStorage.extractRelativePath("melnevex://au/book42"));
    }
}
