package melnevex.libv3.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.PartSupport;
import melnevex.libv3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The package tab of the subscriptions page: SubscriptionFragment pages
 * MyPackageFragment.newInstance(), shown here in FragmentTabs the same way (its sibling tab,
 * SubscribedMagazinesFragment, belongs to another part). For a guest it shows its title and the
 * empty view and requests no plans.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class SubscriptionTest {

    @Test
    public void guestsPackageTabShowsItsTitleAndTheEmptyView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity tabs = PartSupport.startTabs(app);
        StartSupport.settle(tabs, 5000);
        MyPackageFragment packages = MyPackageFragment.newInstance();
        ((FragmentActivity) tabs).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, packages).commitNow();
        StartSupport.settle(tabs, 5000);

        View view = packages.getView();
        List<String> texts = StartSupport.visibleTexts(view);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.my_package_title)));
        assertEquals(View.VISIBLE, view.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.loading_progress).getVisibility());
    }
}
