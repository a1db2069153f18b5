package melnevex.lib.v3.skilllane;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import common.concurrent.task.BackgroundTask;
import melnevex.lib.app.AppConfig;
import melnevex.lib.v3.skilllane.model.SkillLaneChapter;
import melnevex.libv3.utilities.LibraryUtils;

/**
 * The player of SkillLaneActivityV2: plays one lesson of a course outline, titled with the label
 * of the screen that opened it. Its options button opens the outline (SkillLaneCourseOutline); the
 * lesson picked there opens as the course does from the library, at that chapter.
 */
public class SkillLaneVideoFragment extends SkillLanePlayerFragment implements SkillLanePlayerFragment.PlayerFragmentListener {

    private static final String ARG_COURSE_OUTLINE = "course_outline";
    private static final int OUTLINE_REQUEST = 1;

    private ArrayList<SkillLaneChapter> courseOutline = new ArrayList<>();
    private int chapterIndex;
    private boolean corporate;
    private String label;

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
        setListener(this);
    }

    @Override
    public boolean isBookmarked() {
        return false;
    }

    @Override
    public void onReady(SkillLanePlayerFragment fragment) {
    }

    @Override
    public void onOptionsClicked() {
        startActivityForResult(new Intent(getActivity(), SkillLaneCourseOutline.class)
                .putExtra(SkillLaneCourseOutline.EXTRA_COURSE_OUTLINE_DATA, courseOutline)
                .putExtra(SkillLaneCourseOutline.EXTRA_PLAYING_POSITION, chapterIndex), OUTLINE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != OUTLINE_REQUEST || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        SkillLaneChapter chapter = courseOutline.get(data.getIntExtra(SkillLaneCourseOutline.EXTRA_INDEX_RESULT, chapterIndex));
        final Activity activity = getActivity();
        BackgroundTask.ResultCallback<Boolean> replaced = new BackgroundTask.ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean opened) {
                if (opened) {
                    activity.finish();
                }
            }
        };
        int chapterId = Integer.parseInt(chapter.getChapterId());
        if (corporate) {
            LibraryUtils.getInstance2().openCorpSkillLaneCourse(chapter.getCourseId(), label, chapterId, activity,
                    AppConfig.getInstance().getNetworkConfig().getSpiceManager(), replaced);
        } else {
            LibraryUtils.getInstance2().openSkillLaneCourse(chapter.getCourseId(), label, chapterId, activity,
                    AppConfig.getInstance().getNetworkConfig().getSpiceManager(), replaced);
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
        this.label = label;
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
