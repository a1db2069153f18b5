/*
 * Lays out a course detail page as consecutive RecyclerView sections: a detail header, buying
 * options, a coach title and coach row, then a course outline title and chapter rows. Each section
 * is a binder registered under a SkillLaneDetailSlot. getEnumFromPosition walks the sections in
 * that order, using the live row counts of the buying-option and outline binders to decide which
 * slot owns a row index. bindInfo spreads one course info object over the header, buying, coach
 * and outline binders, while bindOutline supplies chapters separately.
 */
package melnevex.libv3.ui.skilllane.adapter;

import androidx.fragment.app.FragmentActivity;

import com.yqritc.recyclerviewmultipleviewtypesadapter.EnumMapBindAdapter;

import java.util.ArrayList;
import java.util.List;

import com.octo.android.robospice.SpiceManager;

import melnevex.lib.v3.skilllane.model.SkillLaneChapter;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneGlancesInfoServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;
import melnevex.libv3.ui.skilllane.detail.BuyingOptionAdapter;
import melnevex.libv3.ui.skilllane.detail.CoachAdapter;
import melnevex.libv3.ui.skilllane.detail.CourseOutlineSectionAdapter;
import melnevex.libv3.ui.skilllane.detail.HeaderAdapter;

public class SkillLaneDetailAdapter extends EnumMapBindAdapter<SkillLaneDetailAdapter.SkillLaneDetailSlot> {

    /**
     * These binders are kept in fields so getEnumFromPosition can read their current row counts.
     */
    private BuyingOptionAdapter buyingOptionSection;
    private CourseOutlineSectionAdapter outlineSection;

    public SkillLaneDetailAdapter(FragmentActivity activity, SpiceManager spiceManager) {
        // Fully qualified because the header binder shares this class's simple name.
        putBinder(SkillLaneDetailSlot.HEADER_DETAIL, new melnevex.libv3.ui.skilllane.detail.SkillLaneDetailAdapter(this, activity, spiceManager));
        this.buyingOptionSection = new BuyingOptionAdapter(this, activity);
        putBinder(SkillLaneDetailSlot.BUYING_OPTION, buyingOptionSection);
        putBinder(SkillLaneDetailSlot.COACH_HEADER, new HeaderAdapter(this, activity, activity.getString(ResourceIds.StringIds.coach)));
        putBinder(SkillLaneDetailSlot.COACH, new CoachAdapter(this, activity));
        putBinder(SkillLaneDetailSlot.COURSE_OUTLINE_HEADER, new HeaderAdapter(this, activity, activity.getString(ResourceIds.StringIds.course_outline)));
        this.outlineSection = new CourseOutlineSectionAdapter(this, activity);
        putBinder(SkillLaneDetailSlot.COURSE_OUTLINE, outlineSection);
    }

    @Override
    public SkillLaneDetailSlot getEnumFromOrdinal(int position) {
        return SkillLaneDetailSlot.values()[position];
    }

    @Override
    public SkillLaneDetailSlot getEnumFromPosition(int position) {
        if (position == 0) {
            return SkillLaneDetailSlot.HEADER_DETAIL;
        }

        int dataStartIndex = 1;
        if (position > 0 && position < dataStartIndex + buyingOptionSection.getItemCount()) {
            return SkillLaneDetailSlot.BUYING_OPTION;
        }
        // After this line, dataStartIndex is the coach title row; each pre-increment below
        // advances it by one fixed row.
        dataStartIndex += buyingOptionSection.getItemCount();

        if (position == dataStartIndex) {
            return SkillLaneDetailSlot.COACH_HEADER;
        }

        if (position == ++dataStartIndex) {
            return SkillLaneDetailSlot.COACH;
        }

        if (position == ++dataStartIndex) {
            return SkillLaneDetailSlot.COURSE_OUTLINE_HEADER;
        }

        // dataStartIndex now points at the outline title, so <= covers exactly the chapter rows
        // that follow it.
        if (position <= dataStartIndex + outlineSection.getItemCount()) {
            return SkillLaneDetailSlot.COURSE_OUTLINE;
        }

        return SkillLaneDetailSlot.DEFAULT;
    }

    private void bindGlances(List<SkillLaneGlancesInfoServiceV4> glances) {
        ((BuyingOptionAdapter) getDataBinder(SkillLaneDetailSlot.BUYING_OPTION)).setGlances(glances);
    }

    private void bindInstructors(List<SkillLaneInstructorsInfoServiceV4> instructors) {
        ((CoachAdapter) getDataBinder(SkillLaneDetailSlot.COACH)).bindInstructors(instructors);
    }

    public void bindOutline(List<SkillLaneChapter> chapters, String thumbnail) {
        ((CourseOutlineSectionAdapter) getDataBinder(SkillLaneDetailSlot.COURSE_OUTLINE)).setLessons(chapters, thumbnail);
    }

    private void bindHeader(SkillLaneInfoServiceV4 skillLaneInfo) {
        ((melnevex.libv3.ui.skilllane.detail.SkillLaneDetailAdapter) getDataBinder(SkillLaneDetailSlot.HEADER_DETAIL)).setSkillLane(skillLaneInfo);
    }

    public void setOutlineClickListener(common.concurrent.task.BackgroundTask.ResultCallback<SkillLaneChapter> listener) {
        ((CourseOutlineSectionAdapter) getDataBinder(SkillLaneDetailSlot.COURSE_OUTLINE)).setListener(listener);
    }

    /**
     * skillLaneInfo must not be null, since its glances and instructors are read here. The two
     * title rows are the only sections that receive nothing from it.
     */
    public void bindInfo(SkillLaneInfoServiceV4 skillLaneInfo) {
        outlineSection.setSkillLane(skillLaneInfo);
        bindHeader(skillLaneInfo);
        bindGlances(skillLaneInfo.getGlances());
        bindInstructors(skillLaneInfo.getInstructors());
    }

    /**
     * getEnumFromOrdinal maps an index straight into values(), so inserting or reordering
     * constants changes which slot each index resolves to.
     */
    enum SkillLaneDetailSlot {
        HEADER_DETAIL,
        BUYING_OPTION,
        COACH_HEADER,
        COACH,
        COURSE_OUTLINE_HEADER,
        COURSE_OUTLINE,
        DEFAULT
    }
}
