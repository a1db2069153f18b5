package melnevex.lib.v3.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MagazineDetail2Test {

    /** An issue detail built with its name gives that name back. */
    @Test
    public void theNameGivenIsKept() {
        assertEquals("Issue 5", new MagazineDetail2("Issue 5").getName());
    }
}
