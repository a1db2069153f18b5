/*
 * Handles the streaming-URL response for the course's first chapter and launches
 * SkillLaneActivityV2. A missing or empty URL hands the whole course opening back to LibraryUtils
 * with the original arguments. A usable URL reports TRUE, flattens the course's chapters into one
 * outline, and starts the player with the URL, outline, title and chapter id.
 */
package melnevex.libv3.utilities;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneCourseInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneCourseResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLanePartsInfoServiceV4;
import melnevex.lib.v3.skilllane.SkillLaneActivityV2;
import melnevex.lib.v3.skilllane.model.SkillLaneChapter;

/**
 * Stream URL fetch callback.
 */
class SkillLaneStreamUrlCallback implements RequestListener<SkillLaneChapterStreamingUrlResult> {

    final SkillLaneCourseCallback courseCallback;
    final SkillLaneCourseResult courseResult;
    final int chapterId;

    SkillLaneStreamUrlCallback(SkillLaneCourseCallback courseCallback, SkillLaneCourseResult courseResult, int chapterId) {
        this.courseCallback = courseCallback;
        this.courseResult = courseResult;
        this.chapterId = chapterId;
    }

    @Override
    public void onRequestSuccess(SkillLaneChapterStreamingUrlResult result) {
        if (result == null || result.getData() == null
                || TextUtils.isEmpty(result.getData().getFirstAvailableUrl())) {
            SkillLaneCourseLoginListener listener = courseCallback.loginListener;
            // The listener's callback is passed along, so this path sends no result itself; that
            // call delivers it, with -404 as its third argument.
            listener.libraryUtils.openSkillLaneCourse(listener.courseId, listener.title,
                    -404, listener.activity, listener.spiceManager, listener.callback);
            return;
        }

        // TRUE is sent before the intent is built and the activity started.
        courseCallback.loginListener.callback.onResult(Boolean.TRUE);

        String firstAvailableUrl = result.getData().getFirstAvailableUrl();
        // Values already beginning with http, including https, are kept; anything else, such as a
        // value starting with two slashes, gets http: prepended.
        if (!firstAvailableUrl.startsWith("http")) {
            firstAvailableUrl = "http:" + result.getData().getFirstAvailableUrl();
        }

        ArrayList<SkillLaneChapter> chapters = new ArrayList<SkillLaneChapter>();

        // Chapters are collected part by part in response order; each chapter object in the course
        // result is stamped with its part id, course id and part name before being added.
        for (SkillLanePartsInfoServiceV4 part : ((SkillLaneCourseInfo) courseResult.getData()).getParts()) {
            for (SkillLaneChapter chapter : part.getChapters()) {
                chapter.setPartId(part.getId());
                chapter.setCourseId(part.getCourseID());
                chapter.setPartName(part.getName());
            }
            chapters.addAll(part.getChapters());
        }

        Intent intent = new Intent(courseCallback.loginListener.activity, SkillLaneActivityV2.class);
        intent.putExtra("URL_VIDEO_DATA_KEY", firstAvailableUrl);
        // An ArrayList matches the Serializable overload of putExtra, so the chapter objects must
        // be serializable.
        intent.putExtra("COURSE_OUTLINE_DATA_KEY", chapters);
        intent.putExtra("TITLE_VIDEO_DATA_KEY", courseCallback.loginListener.title);
        intent.putExtra("ID_VIDEO_DATA_KEY", "" + chapterId);
        intent.putExtra("IS_FROM_CORP", true);
        courseCallback.loginListener.activity.startActivity(intent);
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        courseCallback.loginListener.callback.onResult(Boolean.FALSE);
        // Failure reports FALSE and shows the same toast text as the empty-course case.
        Toast.makeText(courseCallback.loginListener.activity, "Empty link url", Toast.LENGTH_SHORT).show();
    }
}
