package melnevex.libv3.ui.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.follow.model.FollowUserItem;
import melnevex.libv3.ui.v4.view.followbutton.ObFollowView;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * ShopDetailFragment shows FollowListFragment.newInstance(links of the item's detail, type) in its
 * follow section; it is opened here with the links that detail builds for a book of the server
 * (publisher: type 1, author: type 2), in FragmentTabs' container.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class FollowListFragmentTest {

    @Test
    public void followListShowsTheItemsPublisherAndAuthorAndAGuestIsToldToSignIn() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        DataSet.Item book = StartSupport.server().getData().items.get("B1001");
        FollowListFragment fragment = FollowListFragment.newInstance(Arrays.asList(
                new FollowUserItem(11, book.publisher, "", "", ObFollowView.TYPE_PUBLISHER),
                new FollowUserItem(12, book.author, "", "", ObFollowView.TYPE_AUTHOR)), ContentType.BOOK);
        tabs.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commitNow();
        List<String> texts = UiSupport.settle(tabs);
        assertTrue("visible texts: " + texts, texts.containsAll(Arrays.asList(book.publisher, book.author)));
        String follow = tabs.getString(R.string.follow_label);
        assertEquals(2, texts.stream().filter(follow::equals).count());

        ObFollowView button = fragment.getView().findViewById(R.id.followView);
        button.performClick();
        assertEquals(tabs.getString(R.string.login_required), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, button.findViewById(R.id.follow_progress).getVisibility());
    }
}
