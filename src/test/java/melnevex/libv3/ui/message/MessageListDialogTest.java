package melnevex.libv3.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.PartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.server.DataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Nothing in the tree shows MessageListDialog; it is shown here over the main screen with the
 * arguments of its constructor (not auto-displayed, the tabs as unread counter), as a caller would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class MessageListDialogTest {

    @After
    public void signOut() throws Exception {
        StartSupport.newSession();
    }

    private static MessageListDialog show(FragmentTabs tabs) throws Exception {
        SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
        spiceManager.start(tabs);
        MessageListDialog dialog = new MessageListDialog(false, tabs, spiceManager, tabs);
        dialog.show(tabs.getSupportFragmentManager(), "messages");
        UiSupport.settle(tabs);
        return dialog;
    }

    @Test
    public void messagesShowTheStoresNewsNewestFirst() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        MessageListDialog dialog = show(tabs);
        List<String> texts = StartSupport.visibleTexts(dialog.getView());
        DataSet data = StartSupport.server().getData();
        assertTrue("texts: " + texts, texts.contains("New in the store: " + data.items.get("3002").title));
        ListView list = dialog.getView().findViewById(R.id.app_list);
        assertEquals(data.items.size(), list.getAdapter().getCount());
        // the rows' words are dark on the dialog's light ground
        int ground = ((android.graphics.drawable.ColorDrawable) dialog.getView().getBackground()).getColor();
        int words = ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.title_text)).getCurrentTextColor();
        assertTrue(android.graphics.Color.luminance(ground) - android.graphics.Color.luminance(words | 0xff000000) > 0.7f);
    }

    /** A message link (message/news/{id}) opens the messages on the app's news from that message on. */
    @Test
    public void aMessageLinkOpensTheMessages() throws Exception {
        DataSet data = StartSupport.server().getData();
        FragmentTabs tabs = (FragmentTabs) PartSupport.startWithLink(org.robolectric.RuntimeEnvironment.getApplication(),
                "melnevex://message/news/" + (1000 + data.items.size()));
        UiSupport.settle(tabs);
        MessageListDialog dialog = (MessageListDialog) tabs.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MessageListDialog).findFirst().get();
        ListView list = dialog.getView().findViewById(R.id.app_list);
        assertEquals(1, list.getAdapter().getCount());
        String newest = new java.util.ArrayList<>(data.items.values()).get(data.items.size() - 1).title;
        assertTrue(StartSupport.visibleTexts(list).toString(), StartSupport.visibleTexts(list).contains("New in the store: " + newest));

        // a tap on the message opens what it links to
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        UiSupport.settle(tabs);
        assertTrue(PartSupport.dialogTexts(tabs).toString(), PartSupport.dialogTexts(tabs).contains(newest));
    }

    /**
     * The store tab's badge counts the unread messages the lists serve the user; a message read in
     * the list (one opened by its link) is marked read on the server, so the next count, as the
     * main screen comes back from the background, is one lower.
     */
    @Test
    public void aMessageReadInTheListLowersTheNextCount() throws Exception {
        DataSet data = StartSupport.server().getData();
        DataSet.User reader = data.users.get(1);
        FragmentTabs tabs = UiSupport.startSignedIn(reader);
        String count = String.valueOf(data.items.size() + reader.library.size());
        assertTrue(StartSupport.visibleTexts(tabs.getNavigationBar()).contains(count));

        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnNewIntent(tabs, new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("melnevex://message/news/" + (1000 + data.items.size()))));
        UiSupport.settle(tabs);
        tabs.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MessageListDialog)
                .findFirst().get().getView().findViewById(R.id.close_button).performClick();
        system.callActivityOnPause(tabs);
        system.callActivityOnStop(tabs);
        system.callActivityOnRestart(tabs);
        system.callActivityOnStart(tabs);
        system.callActivityOnResume(tabs);
        UiSupport.settle(tabs);
        List<String> bar = StartSupport.visibleTexts(tabs.getNavigationBar());
        assertTrue(bar.toString(), bar.contains(String.valueOf(Integer.parseInt(count) - 1)));
    }

    @Test
    public void aGuestIsKeptOutOfTheInbox() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        MessageListDialog dialog = show(tabs);
        dialog.getView().findViewById(R.id.inbox_tab).performClick();
        assertEquals("Please login for this action.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewSwitcher) dialog.getView().findViewById(R.id.tab_switcher)).getDisplayedChild());
    }

    @Test
    public void aSignedInUserReadsHisInbox() throws Exception {
        DataSet data = StartSupport.server().getData();
        DataSet.User reader = data.users.get(1);
        FragmentTabs tabs = UiSupport.startSignedIn(reader);
        MessageListDialog dialog = show(tabs);
        dialog.getView().findViewById(R.id.inbox_tab).performClick();
        UiSupport.settle(tabs);
        assertEquals(1, ((ViewSwitcher) dialog.getView().findViewById(R.id.tab_switcher)).getDisplayedChild());
        ListView inbox = dialog.getView().findViewById(R.id.inbox_list);
        List<String> texts = StartSupport.visibleTexts(inbox);
        for (String code : reader.library) {
            assertTrue("texts: " + texts, texts.contains("In your library: " + data.items.get(code).title));
        }
        // the first page is asked for once, so each message shows once
        assertEquals(reader.library.size(), inbox.getAdapter().getCount());
    }
}
