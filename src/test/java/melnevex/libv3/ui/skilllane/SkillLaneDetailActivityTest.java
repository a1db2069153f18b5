package melnevex.libv3.ui.skilllane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.v3.skilllane.SkillLaneActivityV2;
import melnevex.libv3.R;
import melnevex.libv3.purchase.PurchaseTest;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.BuyWebMainView;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.Splashscreen;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

    /**
     * The course tab by the app's link (video/), its chart's payment menu ("Paid") switched to the
     * courses it names (Paid, Free), the course's row tapped: the detail screen the row starts.
     */
    static SkillLaneDetailActivity fromCourseTab(FragmentTabs tabs, String payment, String title) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UiSupport.openLink(tabs, "melnevex://video/", R.string.str_nav_novel_prefix_with_component_tag);
        UiSupport.settle(tabs);
        assertTrue(PurchaseTest.tapText(tabs.getWindow().getDecorView(), "Paid"));
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView row = (TextView) menu.getAdapter().getView(i, null, menu);
            if (payment.contentEquals(row.getText())) {
                menu.performItemClick(row, i, i);
            }
        }
        UiSupport.settle(tabs);
        shadowOf(app).clearNextStartedActivities();
        assertTrue(title, PurchaseTest.tapText(tabs.getWindow().getDecorView(), title));
        StartSupport.settle(tabs, 3000);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(SkillLaneDetailActivity.class.getName(), detail.getComponent().getClassName());
        // the detail comes in front of the main screen, which pauses
        new android.app.Instrumentation().callActivityOnPause(tabs);
        SkillLaneDetailActivity screen = Robolectric.buildActivity(SkillLaneDetailActivity.class, detail).setup().get();
        List<String> texts = UiSupport.settle(screen);
        assertTrue("visible texts: " + texts, texts.contains(title));
        return screen;
    }

    /** Taps the row of a list or grid showing the text, as a finger does. */
    static boolean tapRow(View view, String text) {
        if (view instanceof AdapterView && view.isShown() && ((AdapterView<?>) view).getOnItemClickListener() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (StartSupport.visibleTexts(list.getChildAt(i)).contains(text)) {
                    int at = list.getFirstVisiblePosition() + i;
                    return list.performItemClick(list.getChildAt(i), at, list.getAdapter().getItemId(at));
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapRow(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The screen the activity starts next, once its requests have answered (15 s at most). */
    static Intent nextStarted(Activity activity) throws Exception {
        Intent next = null;
        for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; ) {
            StartSupport.settle(activity, 300);
            next = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    /** The detail's buy bar: the button holding its label. */
    static View buyBar(SkillLaneDetailActivity screen) {
        return (View) screen.findViewById(R.id.buy_label).getParent();
    }

    /** A free course's row: its detail offers it free; got, it is in the library on the server and on the shelf, and its first lesson plays. */
    @Test
    public void aFreeCourseOfTheCourseTabIsGotIntoTheLibraryAndItsLessonPlays() throws Exception {
        DataSet.User reader = StartSupport.server().getData().users.get(1);
        FragmentTabs tabs = UiSupport.startSignedIn(reader);
        SkillLaneDetailActivity screen = fromCourseTab(tabs, "Free", "Spreadsheets in a Day");
        assertEquals(screen.getString(R.string.get_free), ((TextView) screen.findViewById(R.id.buy_label)).getText().toString());
        // the course's own button says so too: the reader is no company's member
        assertTrue(StartSupport.visibleTexts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.skilllane_get_free)));

        buyBar(screen).performClick();
        Intent player = nextStarted(screen);

        assertTrue(reader.library.contains("5002"));
        assertEquals(SkillLaneActivityV2.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra(SkillLaneActivityV2.EXTRA_URL_VIDEO_DATA).endsWith("/images/course-500201.m3u8"));
        // back on the main screen, its Library (by way of the Store) lists the course
        screen.finish();
        new android.app.Instrumentation().callActivityOnResume(tabs);
        assertTrue(PurchaseTest.tapText(tabs.findViewById(R.id.bottom_bar), "Store"));
        List<String> shelf = PurchaseTest.libraryTab(tabs);
        assertTrue(shelf.toString(), shelf.contains("Spreadsheets in a Day"));
    }

    /** The reader leaves the free course's detail and comes back to it: its "get free" still gets the course. */
    @Test
    public void aFreeCourseIsGotAfterItsDetailCameBack() throws Exception {
        DataSet.User reader = StartSupport.server().getData().users.get(1);
        SkillLaneDetailActivity screen = fromCourseTab(UiSupport.startSignedIn(reader), "Free", "Spreadsheets in a Day");
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(screen);
        system.callActivityOnStop(screen);
        system.callActivityOnRestart(screen);
        system.callActivityOnStart(screen);
        system.callActivityOnResume(screen);

        buyBar(screen).performClick();
        Intent player = nextStarted(screen);

        assertTrue(reader.library.contains("5002"));
        assertEquals(SkillLaneActivityV2.class.getName(), player.getComponent().getClassName());
    }

    /** A paid course's row: a lesson is refused to who hasn't bought it, and an unpaid card payment leaves it unbought. */
    @Test
    public void aPaidCoursesLessonIsRefusedAndItsUnpaidCardPaymentLeavesItUnbought() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataSet.User reader = StartSupport.server().getData().users.get(1);
        FragmentTabs tabs = UiSupport.startSignedIn(reader);
        SkillLaneDetailActivity screen = fromCourseTab(tabs, "Paid", "Photography for Beginners");
        assertEquals(screen.getString(R.string.price_prefix) + "990" + screen.getString(R.string.price_suffix),
                ((TextView) screen.findViewById(R.id.buy_label)).getText().toString());

        // the outline's first lesson, the list scrolled down to it
        RecyclerView list = screen.findViewById(R.id.detail_list);
        boolean tapped = false;
        for (int i = 0; !tapped && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            tapped = PurchaseTest.tapText(list, "Your camera: introduction");
        }
        assertTrue(tapped);
        StartSupport.settle(screen, 3000);
        assertEquals("Empty link url", ShadowToast.getTextOfLatestToast());

        // its price list's card row: the web checkout, where nothing is paid
        buyBar(screen).performClick();
        StartSupport.settle(screen, 5000);
        shadowOf(app).clearNextStartedActivities();
        assertTrue(PurchaseTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Credit card: Photography for Beginners"));
        StartSupport.settle(screen, 4000);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(BuyWebMainView.class.getName(), web.getComponent().getClassName());
        String result = PurchaseTest.checkout(screen, web);

        assertTrue(result, result.contains("result=fail"));
        assertFalse(reader.library.contains("5001"));
    }

    /**
     * A corporate member's Courses online page (the app's allfeature/ link) stays on screen; a
     * course of it opens its detail free to the member, whose start plays its first lesson from
     * the corporate course host.
     */
    @Test
    public void aCorporateMembersCourseOfCoursesOnlineStartsFree() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FragmentTabs tabs = UiSupport.startSignedIn(StartSupport.server().getData().users.get(3));
        UiSupport.openLink(tabs, "melnevex://allfeature/video/buffet", R.string.str_nav_course_tag);
        UiSupport.settle(tabs);
        assertTrue(PurchaseTest.tapText(tabs.getWindow().getDecorView(), tabs.getString(R.string.courses_online)));
        UiSupport.settle(tabs);
        shadowOf(app).clearNextStartedActivities();
        assertTrue(tapRow(tabs.getWindow().getDecorView(), "Photography for Beginners"));
        StartSupport.settle(tabs, 3000);
        SkillLaneDetailActivity screen = Robolectric.buildActivity(SkillLaneDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        List<String> texts = UiSupport.settle(screen);
        assertTrue("visible texts: " + texts, texts.contains("Photography for Beginners"));
        assertEquals(screen.getString(R.string.start_learning), ((TextView) screen.findViewById(R.id.buy_label)).getText().toString());

        buyBar(screen).performClick();
        Intent player = nextStarted(screen);

        assertEquals(SkillLaneActivityV2.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getBooleanExtra(SkillLaneActivityV2.EXTRA_IS_FROM_CORP, false));
        assertTrue(player.getStringExtra(SkillLaneActivityV2.EXTRA_URL_VIDEO_DATA).endsWith("/images/course-500101.m3u8"));
    }

    /** A guest's "get free" closes the detail and asks for a sign-in on the home screen. */
    @Test
    public void aGuestsGetFreeAsksToSignIn() throws Exception {
        StartSupport.newSession();
        SkillLaneDetailActivity screen = fromCourseTab(UiSupport.start(), "Free", "Spreadsheets in a Day");
        buyBar(screen).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        android.app.Dialog signIn = ShadowDialog.getLatestDialog();
        assertTrue(signIn instanceof melnevex.libv3.ui.base.dialog.SignInDialog && signIn.isShowing());
    }
}
