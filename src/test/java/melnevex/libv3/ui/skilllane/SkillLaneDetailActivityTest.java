package melnevex.libv3.ui.skilllane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.download.ServiceUrls;
import melnevex.libv3.R;
import melnevex.lib.app.AppConfig;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.Splashscreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class SkillLaneDetailActivityTest {

    @Test
    public void courseDeepLinkOpensTheCourseDetailWithTheServersCourse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartSupport.bindServices(app);
        // the launcher entry opened with a course link: Splashscreen passes it to FragmentTabs,
        // whose DeepLinkHandler starts the detail screen with the shop's course URL
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("melnevex://shop/course?id=5001"))
                .setClassName(app, Splashscreen.class.getName());
        Activity tabs = StartSupport.startFromLauncher(app, Splashscreen.class.getName());
        tabs.finish();
        Robolectric.buildActivity(Splashscreen.class, link).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        StartSupport.settle(home, 3000);

        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(SkillLaneDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra(SkillLaneDetailActivity.LINK_URL_KEY).endsWith("/skilllane/course/5001"));
        SkillLaneDetailActivity screen = Robolectric.buildActivity(SkillLaneDetailActivity.class, detail).setup().get();
        List<String> texts = UiSupport.settle(screen);
        assertTrue("visible texts: " + texts, texts.contains("Photography for Beginners"));
        // a paid course the user doesn't own offers its price
        assertEquals(screen.getString(R.string.price_prefix) + "990" + screen.getString(R.string.price_suffix),
                ((TextView) screen.findViewById(R.id.buy_label)).getText().toString());
    }

    @Test
    public void aFreeCourseOffersToGetItFree() throws Exception {
        UiSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        // the intent DeepLinkHandler.openItem builds for a course
        Intent detail = new Intent(app, SkillLaneDetailActivity.class)
                .putExtra(SkillLaneDetailActivity.LINK_URL_KEY, ServiceUrls.getShopV4Url() + "app/"
                        + AppConfig.getInstance().getDataFileName() + "/skilllane/course/5002");
        SkillLaneDetailActivity screen = Robolectric.buildActivity(SkillLaneDetailActivity.class, detail).setup().get();
        List<String> texts = UiSupport.settle(screen);
        assertTrue("visible texts: " + texts, texts.contains("Spreadsheets in a Day"));
        assertEquals(screen.getString(R.string.get_free), ((TextView) screen.findViewById(R.id.buy_label)).getText().toString());
    }

    /** A guest's "get free" closes the detail and asks for a sign-in on the home screen. */
    @Test
    public void aGuestsGetFreeAsksToSignIn() throws Exception {
        StartSupport.newSession();
        UiSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent detail = new Intent(app, SkillLaneDetailActivity.class)
                .putExtra(SkillLaneDetailActivity.LINK_URL_KEY, ServiceUrls.getShopV4Url() + "app/"
                        + AppConfig.getInstance().getDataFileName() + "/skilllane/course/5002");
        SkillLaneDetailActivity screen = Robolectric.buildActivity(SkillLaneDetailActivity.class, detail).setup().get();
        UiSupport.settle(screen);
        screen.findViewById(R.id.buy_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        android.app.Dialog signIn = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(signIn instanceof melnevex.libv3.ui.base.dialog.SignInDialog && signIn.isShowing());
    }
}
