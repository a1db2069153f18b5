package melnevex.lib.v3.skilllane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.AppResources;
import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.libv3.R;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.server.DataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A course on the shelf, from the start: its owner signs in and taps it in the library,
 * the course player opens with the server's stream URL and outline, and the player's options open
 * the outline, whose picked lesson plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class SkillLaneActivityTest {

    private static final String COURSE = "5001";

    @After
    public void signOut() {
        StartSupport.server().getData().users.get(1).library.remove(COURSE);
        UserSessionManager.getInstance().login(new UserInfo("Guest"), new AuthorizeInfo(), false);
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The course player the owner's tap on the shelf's course opens. */
    private static SkillLaneActivityV2 openFromShelf(Application app) throws Exception {
        DataSet.User reader = StartSupport.server().getData().users.get(1);
        reader.library.add(COURSE);
        FragmentTabs tabs = UiSupport.startSignedIn(reader);
        assertTrue(melnevex.libv3.purchase.PurchaseTest.tapText(tabs.findViewById(R.id.bottom_bar), "Library"));
        UiSupport.settle(tabs);
        // the device: storage granted to the app, and free space on it
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
        shadowOf(app).clearNextStartedActivities();
        View row = find(tabs.getWindow().getDecorView(), "Photography for Beginners");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        StartSupport.settle(tabs, 8000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SkillLaneActivityV2.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SkillLaneActivityV2.class, next).setup().get();
    }

    @Test
    public void theShelfsCoursePlaysItsFirstLessonAndTheOutlinePicksAnother() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SkillLaneActivityV2 player = openFromShelf(app);
        assertTrue(player.getIntent().getStringExtra(SkillLaneActivityV2.EXTRA_URL_VIDEO_DATA)
                .endsWith("/images/course-500101.m3u8"));
        List<String> texts = StartSupport.settle(player, 2000);
        assertTrue(texts.toString(), texts.contains("Your camera: introduction"));
        // the lesson's title and its video are drawn on the screen
        View title = find(player.getWindow().getDecorView(), "Your camera: introduction");
        int[] at = new int[2];
        title.getLocationInWindow(at);
        assertTrue(at[1] + " of " + player.getWindow().getDecorView().getHeight(),
                title.getHeight() > 0 && at[1] + title.getHeight() <= player.getWindow().getDecorView().getHeight());
        assertTrue(player.findViewById(AppResources.ViewIds.video_view).getHeight() > 0);

        player.findViewById(AppResources.ViewIds.btnOptions).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SkillLaneCourseOutline.class.getName(), open.getComponent().getClassName());
        SkillLaneCourseOutline outline = Robolectric.buildActivity(SkillLaneCourseOutline.class, open).setup().get();
        texts = StartSupport.settle(outline, 2000);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Your camera: introduction",
                "Light and exposure: introduction", "Composition: introduction")));
        RecyclerView lessons = outline.findViewById(R.id.nasa_content_aggregator_frag_tableContentSV);
        lessons.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(outline).getResultCode());

        shadowOf(player).receiveResult(open, Activity.RESULT_OK, shadowOf(outline).getResultIntent());
        StartSupport.settle(player, 4000);
        Intent lesson = shadowOf(app).getNextStartedActivity();
        assertEquals(SkillLaneActivityV2.class.getName(), lesson.getComponent().getClassName());
        assertEquals("500103", lesson.getStringExtra(SkillLaneActivityV2.EXTRA_ID_VIDEO_DATA));
        assertTrue(lesson.getStringExtra(SkillLaneActivityV2.EXTRA_URL_VIDEO_DATA).endsWith("/images/course-500103.m3u8"));
        assertTrue(player.isFinishing());
    }
}
