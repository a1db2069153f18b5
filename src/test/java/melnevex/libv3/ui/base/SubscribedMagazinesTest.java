package melnevex.libv3.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Map;

import melnevex.StartSupport;
import melnevex.libv3.PartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.setting.SubscribedMagazinesFragment;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The side menu's subscribed-magazines page (index 918, as SettingsDrawer passes it): a guest is
 * asked to sign in, a signed-in user sees the magazines the server holds for them with the issues
 * still to come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class SubscribedMagazinesTest {

    private static View open(FragmentTabs tabs) throws Exception {
        tabs.onIndexSelected(918);
        tabs.getSupportFragmentManager().executePendingTransactions();
        Fragment page = tabs.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertEquals(SubscribedMagazinesFragment.class, page.getClass());
        return page.getView();
    }

    @Test
    public void aSignedInUserSeesTheirSubscriptionsFromTheServer() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        DataSet data = StartSupport.server().getData();
        DataSet.User user = data.users.get(1);
        UiBaseSupport.signIn(tabs, user);
        View page = open(tabs);
        List<String> texts = UiBaseSupport.texts(page);
        long end = System.currentTimeMillis() + 10000;
        while (texts.size() < 2 && System.currentTimeMillis() < end) {
            UiBaseSupport.settle(tabs, 300);
            texts = UiBaseSupport.texts(page);
        }
        Map<String, Integer> subscriptions = data.subscriptions.get(user.id);
        assertEquals(texts.toString(), 2 * subscriptions.size(), texts.size());
        for (Map.Entry<String, Integer> subscription : subscriptions.entrySet()) {
            int at = texts.indexOf(data.items.get(subscription.getKey()).title);
            assertTrue(texts.toString(), at >= 0);
            assertEquals(String.valueOf(subscription.getValue()), texts.get(at + 1));
        }
    }

    /**
     * The page the system re-creates as the screen turns (a retained fragment, kept) or as the
     * process is restored loads the user's subscriptions again, with the running screen's requests.
     */
    @Test
    public void thePageLoadsTheSubscriptionsAgainWhenTheScreenTurnsOrIsRestored() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        DataSet data = StartSupport.server().getData();
        DataSet.User user = data.users.get(1);
        UiBaseSupport.signIn(tabs, user);
        open(tabs);
        UiBaseSupport.settle(tabs, 4000);
        String title = data.items.get(data.subscriptions.get(user.id).keySet().iterator().next()).title;
        for (int pass = 0; pass < 2; pass++) {
            tabs = (FragmentTabs) (pass == 0 ? PartSupport.rotate(tabs) : PartSupport.restore(tabs));
            UiBaseSupport.settle(tabs, 4000);
            View page = shownPage(tabs);
            assertEquals(View.GONE, page.findViewById(R.id.subscription_progress).getVisibility());
            assertTrue(UiBaseSupport.texts(page).contains(title));
        }
    }

    private static View shownPage(FragmentTabs tabs) {
        for (Fragment page : tabs.getSupportFragmentManager().getFragments()) {
            if (page instanceof SubscribedMagazinesFragment) {
                return page.getView();
            }
        }
        throw new AssertionError("no subscribed-magazines page");
    }

    @Test
    public void aGuestIsAskedToSignIn() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        View page = open(tabs);
        assertTrue(page.findViewById(R.id.login_required_text).isShown());
        assertEquals(0, ((android.widget.ListView) page.findViewById(R.id.subscription_list)).getCount());
    }
}
