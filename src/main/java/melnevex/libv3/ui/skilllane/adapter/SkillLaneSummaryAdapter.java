/*
 * Lays out a shorter course summary page: a detail header, buying-option rows, a coach title and a
 * single coach row, with no course outline. Sections are binders registered per
 * SkillLaneSummarySlot. getEnumFromPosition uses the buying-option binder's live row count to
 * place the coach rows after it. bindInfo sends one course info object to the header,
 * buying-option and coach binders.
 */
package melnevex.libv3.ui.skilllane.adapter;

import androidx.fragment.app.FragmentActivity;

import com.yqritc.recyclerviewmultipleviewtypesadapter.EnumMapBindAdapter;

import java.util.List;

import com.octo.android.robospice.SpiceManager;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneGlancesInfoServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;
import melnevex.libv3.ui.skilllane.detail.BuyingOptionAdapter;
import melnevex.libv3.ui.skilllane.detail.CoachAdapter;
import melnevex.libv3.ui.skilllane.detail.HeaderAdapter;

public class SkillLaneSummaryAdapter extends EnumMapBindAdapter<SkillLaneSummaryAdapter.SkillLaneSummarySlot> {

    private boolean isPreview;

    /**
     * Held in a field so row lookup can read its current count.
     */
    private BuyingOptionAdapter buyingOptionSection;

    public SkillLaneSummaryAdapter(FragmentActivity activity, SpiceManager spiceManager) {
        // Fully qualified because the header binder's class is named SkillLaneDetailAdapter, the
        // same simple name as the page adapter in this package.
        putBinder(SkillLaneSummarySlot.HEADER_DETAIL, new melnevex.libv3.ui.skilllane.detail.SkillLaneDetailAdapter(this, activity, spiceManager));
        buyingOptionSection = new BuyingOptionAdapter(this, activity);
        putBinder(SkillLaneSummarySlot.BUYING_OPTION, buyingOptionSection);
        putBinder(SkillLaneSummarySlot.COACH_HEADER, new HeaderAdapter(this, activity, activity.getString(ResourceIds.StringIds.coach)));
        putBinder(SkillLaneSummarySlot.COACH, new CoachAdapter(this, activity));
    }

    @Override
    public SkillLaneSummarySlot getEnumFromOrdinal(int position) {
        return SkillLaneSummarySlot.values()[position];
    }

    @Override
    public SkillLaneSummarySlot getEnumFromPosition(int position) {
        if (position == 0) {
            return SkillLaneSummarySlot.HEADER_DETAIL;
        }

        int dataStartIndex = 1;
        if (position > 0 && position < dataStartIndex + buyingOptionSection.getItemCount()) {
            return SkillLaneSummarySlot.BUYING_OPTION;
        }

        dataStartIndex += buyingOptionSection.getItemCount();
        if (position == dataStartIndex) {
            return SkillLaneSummarySlot.COACH_HEADER;
        }

        if (position == ++dataStartIndex) {
            return SkillLaneSummarySlot.COACH;
        }

        return SkillLaneSummarySlot.DEFAULT;
    }

    private void bindGlances(List<SkillLaneGlancesInfoServiceV4> glances) {
        ((BuyingOptionAdapter) getDataBinder(SkillLaneSummarySlot.BUYING_OPTION)).setGlances(glances);
    }

    private void bindInstructors(List<SkillLaneInstructorsInfoServiceV4> instructors) {
        ((CoachAdapter) getDataBinder(SkillLaneSummarySlot.COACH)).bindInstructors(instructors);
    }

    private void bindHeader(SkillLaneInfoServiceV4 skillLaneInfo) {
        ((melnevex.libv3.ui.skilllane.detail.SkillLaneDetailAdapter) getDataBinder(SkillLaneSummarySlot.HEADER_DETAIL)).setSkillLane(skillLaneInfo);
    }

    /**
     * skillLaneInfo must not be null, since its glances and instructors are read here.
     */
    public void bindInfo(SkillLaneInfoServiceV4 skillLaneInfo, boolean isPreview) {
        this.isPreview = isPreview;
        bindHeader(skillLaneInfo);
        bindGlances(skillLaneInfo.getGlances());
        bindInstructors(skillLaneInfo.getInstructors());
    }

    /**
     * getEnumFromOrdinal maps an index straight into values(), so the order of these constants
     * fixes which slot an index resolves to.
     */
    enum SkillLaneSummarySlot {
        HEADER_DETAIL,
        BUYING_OPTION,
        COACH_HEADER,
        COACH,
        DEFAULT
    }
}
