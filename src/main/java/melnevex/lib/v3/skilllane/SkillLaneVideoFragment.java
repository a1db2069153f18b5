package melnevex.lib.v3.skilllane;

import android.os.Bundle;

import java.util.ArrayList;

import melnevex.lib.v3.skilllane.model.SkillLaneChapter;

/**
 * The player of SkillLaneActivityV2: plays one lesson of a course outline, titled with the label
 * of the screen that opened it.
 */
public class SkillLaneVideoFragment extends SkillLanePlayerFragment {

    private static final String ARG_COURSE_OUTLINE = "course_outline";

    private ArrayList<SkillLaneChapter> courseOutline = new ArrayList<>();
    private int chapterIndex;
    private boolean corporate;

    public static SkillLaneVideoFragment newInstance(ArrayList<SkillLaneChapter> courseOutline) {
        SkillLaneVideoFragment fragment = new SkillLaneVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COURSE_OUTLINE, courseOutline);
        fragment.setArguments(args);
        fragment.courseOutline = courseOutline;
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getSerializable(ARG_COURSE_OUTLINE) != null) {
            courseOutline = (ArrayList<SkillLaneChapter>) getArguments().getSerializable(ARG_COURSE_OUTLINE);
        }
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setCorporate(boolean corporate) {
        this.corporate = corporate;
    }

    /**
     * Titles the player with the chapter being played, or with the label when the outline has no
     * such chapter.
     */
    public void setSourceLabel(String label) {
        if (courseOutline != null && chapterIndex >= 0 && chapterIndex < courseOutline.size()
                && courseOutline.get(chapterIndex).getName() != null) {
            setTitle(courseOutline.get(chapterIndex).getName());
        } else {
            setTitle(label);
        }
    }

    public void loadVideo(String url) {
        prepareVideo(url, true);
    }

    public void resumeVideo() {
        play();
    }
}
