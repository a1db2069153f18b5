package melnevex.lib.v3.audio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import melnevex.StartSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The per-user record of an audiobook, as the library's open stores it the first time (a record not
 * stored yet takes the book's title, then is saved): two books of one user keep two records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class ObAudioUserDataTest {

    @Test
    public void twoBooksOfOneUserKeepTheirOwnRecords() {
        Context context = RuntimeEnvironment.getApplication();
        for (String[] book : new String[][]{{"4101", "First Book"}, {"4102", "Second Book"}}) {
            ObAudioUserData record = ObAudioUserData.find(7, Integer.parseInt(book[0]), context);
            assertEquals(0, record.getId());
            record.setTitle(book[1]);
            record.save(context);
        }
        ObAudioUserData first = ObAudioUserData.find(7, 4101, context);
        ObAudioUserData second = ObAudioUserData.find(7, 4102, context);
        assertEquals("First Book", first.getTitle());
        assertEquals("Second Book", second.getTitle());
        assertNotEquals(first.getId(), second.getId());
    }

    /** A ready audiobook parsed into its record stays in the library (the record is not removed). */
    @Test
    public void aReadyBookParsedIntoItsRecordIsNotRemoved() {
        melnevex.lib.ookbeeme.service.audioapi.LibraryAudioInfo info = new melnevex.lib.ookbeeme.service.audioapi.LibraryAudioInfo();
        info.setAudioId(4103);
        melnevex.lib.audio.download.AudioBook book = new melnevex.lib.audio.download.AudioBook(info);
        book.setReady(true);
        ObAudioUserData record = new ObAudioUserData(4103, 7);
        record.parseObAudioBook(book);
        assertFalse(record.isRemove());
    }
}
