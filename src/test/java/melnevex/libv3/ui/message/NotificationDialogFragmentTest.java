package melnevex.libv3.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ookbeeme.services.message.ListNotificationInfo;
import melnevex.libv3.R;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.server.DataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Nothing in the tree shows NotificationDialogFragment or implements its listener; it is shown here
 * over the main screen for a signed-in user with newInstance(no list yet, a listener), as a caller
 * would, and loads the user's notifications from stubs/server's message service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class NotificationDialogFragmentTest {

    @After
    public void signOut() throws Exception {
        StartSupport.newSession();
        DataSet data = StartSupport.server().getData();
        if (data.redeemedCodes.remove(GIFT)) {
            data.users.get(1).library.remove(data.redemptionCodes.get(GIFT));
        }
    }

    private static final String GIFT = "GIFT-B1002";

    /** What a host of the dialog keeps: the unread count and the links it is asked to open. */
    static class Host implements NotificationDialogListener {
        String unread = "0";
        final List<String> opened = new ArrayList<>();

        @Override public String getUnreadCount() { return unread; }
        @Override public void closeNotifications() { }
        @Override public void openContent(int type, String id, String bookName, AudioBookInfo2 bookInfo) { opened.add(id); }
        @Override public void syncNotificationList(ListNotificationInfo info) { }
        @Override public void showMessage(String message) { }
        @Override public void setUnreadCount(String count) { unread = count; }
        @Override public void updateBadge() { }
        @Override public void trackEvent(String event, String label) { }
    }

    @Test
    public void signedInUserSeesTheNotificationsOfHisWishlistAndShelfAndOpensOne() throws Exception {
        DataSet data = StartSupport.server().getData();
        DataSet.User reader = data.users.get(1);
        FragmentTabs tabs = UiSupport.startSignedIn(reader);
        Host host = new Host();
        NotificationDialogFragment dialog = NotificationDialogFragment.newInstance(null, host);
        dialog.show(tabs.getSupportFragmentManager(), "notifications");
        UiSupport.settle(tabs);

        ListView list = dialog.getView().findViewById(R.id.notification_list);
        assertEquals(reader.wishlist.size() + reader.library.size(), list.getAdapter().getCount());
        List<String> texts = StartSupport.visibleTexts(dialog.getView());
        String wished = reader.wishlist.iterator().next();
        assertTrue("texts: " + texts, texts.contains("On your wishlist: " + data.items.get(wished).title));
        assertTrue("texts: " + texts, texts.contains("On your shelf: " + data.items.get(reader.library.iterator().next()).title));

        int row = 0;
        while (!((String) ((melnevex.lib.ookbeeme.services.message.NotificationsInfo) list.getAdapter().getItem(row)).getLinkUrl()).endsWith(wished)) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(host.opened.toString(), host.opened.get(0).endsWith("/" + wished));
    }

    /**
     * The account refresh a redeemed special code runs (AccountSync: token refresh, then the
     * account's authorize call) gives the account the profile the server sent; the dialog then
     * loads with no profile set by the test.
     */
    @Test
    public void afterARedeemedCodeRefreshesTheAccountTheDialogReadsTheServersProfile() throws Exception {
        DataSet data = StartSupport.server().getData();
        DataSet.User reader = data.users.get(1);
        FragmentTabs tabs = UiSupport.startSignedIn(reader);
        tabs.onIndexSelected(920);
        UiSupport.settle(tabs);
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.codeInput)).setText(GIFT);
        codeDialog.findViewById(R.id.submitButton).performClick();
        UiSupport.settle(tabs);
        assertEquals(reader.id, UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId());

        NotificationDialogFragment dialog = NotificationDialogFragment.newInstance(null, new Host());
        dialog.show(tabs.getSupportFragmentManager(), "notifications");
        UiSupport.settle(tabs);
        ListView list = dialog.getView().findViewById(R.id.notification_list);
        assertEquals(reader.wishlist.size() + reader.library.size(), list.getAdapter().getCount());
    }
}
