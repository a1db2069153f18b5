package melnevex.lib.v3.skilllane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.v3.skilllane.model.SkillLaneChapter;
import melnevex.libv3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The course screens, started with the intents their callers build: LibraryUtils opens
 * SkillLaneActivityV2 with the flattened course outline once the stream URL has come; the outline
 * screen is started for its result with the outline and the playing position (nothing in the tree
 * starts it, so its intent is built here as its constants say).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class SkillLaneActivityTest {

    private static ArrayList<SkillLaneChapter> outline() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        return new ArrayList<>(Arrays.asList(
                mapper.readValue("{\"id\":\"c1\",\"name\":\"Welcome\"}", SkillLaneChapter.class),
                mapper.readValue("{\"id\":\"c2\",\"name\":\"Budgets\"}", SkillLaneChapter.class),
                mapper.readValue("{\"id\":\"c3\",\"name\":\"Saving\"}", SkillLaneChapter.class)));
    }

    @Test
    public void courseVideoOpensAtTheChosenChapter() throws Exception {
        StartSupport.bindServices(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkillLaneActivityV2.class);
        intent.putExtra("URL_VIDEO_DATA_KEY", StartSupport.server().getBaseUrl() + "images/course.mp4");
        intent.putExtra("COURSE_OUTLINE_DATA_KEY", outline());
        intent.putExtra("TITLE_VIDEO_DATA_KEY", "Money Basics");
        intent.putExtra("ID_VIDEO_DATA_KEY", "C2");
        intent.putExtra("IS_FROM_CORP", false);
        SkillLaneActivityV2 activity = Robolectric.buildActivity(SkillLaneActivityV2.class, intent).setup().get();
        List<String> texts = StartSupport.settle(activity, 2000);
        assertTrue(texts.toString(), texts.contains("Budgets"));
        assertEquals(1, ((SkillLaneVideoFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.skill_lane_video_container)).getChapterIndex());
    }

    @Test
    public void courseOutlineListsTheChaptersAndReturnsThePickedOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkillLaneCourseOutline.class);
        intent.putExtra(SkillLaneCourseOutline.EXTRA_COURSE_OUTLINE_DATA, outline());
        intent.putExtra(SkillLaneCourseOutline.EXTRA_PLAYING_POSITION, 0);
        SkillLaneCourseOutline activity = Robolectric.buildActivity(SkillLaneCourseOutline.class, intent).setup().get();
        List<String> texts = StartSupport.settle(activity, 2000);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Welcome", "Budgets", "Saving")));
        RecyclerView list = activity.findViewById(R.id.nasa_content_aggregator_frag_tableContentSV);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra(SkillLaneCourseOutline.EXTRA_INDEX_RESULT, -1));
    }
}
