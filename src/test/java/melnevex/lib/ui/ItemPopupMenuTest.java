package melnevex.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import java.util.Arrays;

import melnevex.StartSupport;
import melnevex.lib.AppResources;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.ui.custom.popup.ActionMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The popup menu over a list of items, here the formats of an issue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class ItemPopupMenuTest {

    private static ListView showMenuOfPdfAndEpub() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ItemPopupMenu<String>(activity, activity.findViewById(android.R.id.content),
                Arrays.asList(new ItemWrapper(ContentFormat2.PDF), new ItemWrapper(ContentFormat2.Epub)), "issue").show();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(AppResources.ViewIds.list);
    }

    /** A menu of two items lists a row for each. */
    @Test
    public void listsARowForEachItem() {
        assertEquals(2, showMenuOfPdfAndEpub().getAdapter().getCount());
    }

    /** Each row is titled with its item's name, so the items can be told apart. */
    @Test
    public void eachRowIsTitledWithItsItemsName() {
        ListView list = showMenuOfPdfAndEpub();
        assertEquals("PDF", ((ActionMenuItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals("ePub", ((ActionMenuItem) list.getAdapter().getItem(1)).getTitle());
    }
}
