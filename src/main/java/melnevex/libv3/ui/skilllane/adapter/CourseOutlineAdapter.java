package melnevex.libv3.ui.skilllane.adapter;

import androidx.fragment.app.FragmentActivity;

import f.w.a.e_2;

import java.util.ArrayList;

import melnevex.lib.v3.skilllane.model.SkillLaneChapter;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.ui.skilllane.detail.CourseOutlineSectionAdapter;
import melnevex.libv3.ui.skilllane.detail.HeaderAdapter;

/**
 * Two-section list: a "course outline" header at position 0, then the outline rows.
 */
public class CourseOutlineAdapter extends e_2<CourseOutlineAdapter.CourseOutlineSlot> {

    private CourseOutlineSectionAdapter outlineSection;
    private boolean showAll;

    public CourseOutlineAdapter(FragmentActivity activity, boolean showAll) {
        // Sections are registered in slot order; N0 maps an index to the enum ordinal, so
        // registration and enum order must match.
        P0(CourseOutlineSlot.COURSE_OUTLINE_HEADER, new HeaderAdapter(this, activity, activity.getString(ResourceIds.StringIds.course_outline)));
        this.outlineSection = new CourseOutlineSectionAdapter(this, activity, showAll);
        P0(CourseOutlineSlot.COURSE_OUTLINE, outlineSection);
    }

    @Override
    public CourseOutlineSlot N0(int position) {
        return CourseOutlineSlot.values()[position];
    }

    @Override
    public CourseOutlineSlot O0(int position) {
        if (position == 0) {
            return CourseOutlineSlot.COURSE_OUTLINE_HEADER;
        }
        int dataStartIndex = 1;
        // With 3 outline items, positions 1 to 3 are COURSE_OUTLINE and 4 and above are DEFAULT.
        if (position > 0 && position < dataStartIndex + outlineSection.getItemCount()) {
            return CourseOutlineSlot.COURSE_OUTLINE;
        }
        return CourseOutlineSlot.DEFAULT;
    }

    public void bindInfo(SkillLaneInfoServiceV4 skillLaneInfo) {
        ((CourseOutlineSectionAdapter) L0(CourseOutlineSlot.COURSE_OUTLINE)).setSkillLane(skillLaneInfo);
    }

    public void bindOutline(ArrayList<SkillLaneChapter> lessons, String thumbnail) {
        ((CourseOutlineSectionAdapter) L0(CourseOutlineSlot.COURSE_OUTLINE)).setLessons(lessons, thumbnail);
    }

    public void setOutlineClickListener(f.c.a.a_2.h_2<SkillLaneChapter> listener) {
        ((CourseOutlineSectionAdapter) L0(CourseOutlineSlot.COURSE_OUTLINE)).setListener(listener);
    }

    enum CourseOutlineSlot {
        COURSE_OUTLINE_HEADER,
        COURSE_OUTLINE,
        DEFAULT
    }
}
