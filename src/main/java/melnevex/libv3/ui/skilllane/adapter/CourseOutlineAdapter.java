/*
 * Builds a two-section RecyclerView list: a "course outline" header row followed by the chapter
 * rows of a CourseOutlineSectionAdapter. Each section is a binder registered under a
 * CourseOutlineSlot, and getEnumFromPosition maps a row index to the slot whose binder draws it.
 * The bind methods and the click-listener setter all forward to the outline section binder. That
 * binder holds the course info, the chapters and the thumbnail.
 */
package melnevex.libv3.ui.skilllane.adapter;

import androidx.fragment.app.FragmentActivity;

import com.yqritc.recyclerviewmultipleviewtypesadapter.EnumMapBindAdapter;

import java.util.List;

import melnevex.lib.v3.skilllane.model.SkillLaneChapter;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.ui.skilllane.detail.CourseOutlineSectionAdapter;
import melnevex.libv3.ui.skilllane.detail.HeaderAdapter;

public class CourseOutlineAdapter extends EnumMapBindAdapter<CourseOutlineAdapter.CourseOutlineSlot> {

    private CourseOutlineSectionAdapter outlineSection;
    private boolean showAll;

    public CourseOutlineAdapter(FragmentActivity activity, boolean showAll) {
        // Sections are registered in slot order; getEnumFromOrdinal maps an index to the enum ordinal, so
        // registration and enum order must match.
        putBinder(CourseOutlineSlot.COURSE_OUTLINE_HEADER, new HeaderAdapter(this, activity, activity.getString(ResourceIds.StringIds.course_outline)));
        // The section is kept in a field so getEnumFromPosition can read its current row count.
        this.outlineSection = new CourseOutlineSectionAdapter(this, activity, showAll);
        putBinder(CourseOutlineSlot.COURSE_OUTLINE, outlineSection);
    }

    @Override
    public CourseOutlineSlot getEnumFromOrdinal(int position) {
        return CourseOutlineSlot.values()[position];
    }

    @Override
    public CourseOutlineSlot getEnumFromPosition(int position) {
        // Row 0 is the header and rows 1 through n are chapters. With 4 chapters, rows 1–4 map to
        // COURSE_OUTLINE and row 5 or beyond maps to DEFAULT.
        if (position == 0) {
            return CourseOutlineSlot.COURSE_OUTLINE_HEADER;
        }
        int dataStartIndex = 1;
        if (position > 0 && position < dataStartIndex + outlineSection.getItemCount()) {
            return CourseOutlineSlot.COURSE_OUTLINE;
        }
        return CourseOutlineSlot.DEFAULT;
    }

    public void bindInfo(SkillLaneInfoServiceV4 skillLaneInfo) {
        ((CourseOutlineSectionAdapter) getDataBinder(CourseOutlineSlot.COURSE_OUTLINE)).setSkillLane(skillLaneInfo);
    }

    public void bindOutline(List<SkillLaneChapter> lessons, String thumbnail) {
        ((CourseOutlineSectionAdapter) getDataBinder(CourseOutlineSlot.COURSE_OUTLINE)).setLessons(lessons, thumbnail);
    }

    public void setOutlineClickListener(common.concurrent.task.BackgroundTask.ResultCallback<SkillLaneChapter> listener) {
        ((CourseOutlineSectionAdapter) getDataBinder(CourseOutlineSlot.COURSE_OUTLINE)).setListener(listener);
    }

    /**
     * getEnumFromOrdinal indexes values() directly, so reordering these constants changes which
     * slot each index resolves to.
     */
    enum CourseOutlineSlot {
        COURSE_OUTLINE_HEADER,
        COURSE_OUTLINE,
        DEFAULT
    }
}
