/*
 * Handles the course-details response in the SkillLane flow started by
 * SkillLaneCourseLoginListener. A usable course needs at least one part whose first entry holds at
 * least one chapter. The first chapter's id then drives a corporate streaming-URL request, whose
 * response goes to SkillLaneStreamUrlCallback. Failures report FALSE to the listener's callback.
 */
package melnevex.libv3.utilities;

import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneCourseInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneCourseResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLanePartsInfoServiceV4;

/**
 * Course info fetch callback.
 */
class SkillLaneCourseCallback implements RequestListener<SkillLaneCourseResult> {

    final SkillLaneCourseLoginListener loginListener;

    SkillLaneCourseCallback(SkillLaneCourseLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public void onRequestSuccess(SkillLaneCourseResult result) {
        // With no parts, or no chapter in the first part, there is no first chapter to stream, so the
        // flow fails early.
        if (result == null || result.getData() == null
                || ((SkillLaneCourseInfo) result.getData()).getParts() == null
                || ((SkillLaneCourseInfo) result.getData()).getParts().isEmpty()
                || ((SkillLaneCourseInfo) result.getData()).getParts().get(0).getChapters() == null
                || ((SkillLaneCourseInfo) result.getData()).getParts().get(0).getChapters().isEmpty()) {
            loginListener.callback.onResult(Boolean.FALSE);
            Toast.makeText(loginListener.activity, "Empty link url", Toast.LENGTH_SHORT).show();
            return;
        }

        SkillLanePartsInfoServiceV4 part = ((SkillLaneCourseInfo) result.getData()).getParts().get(0);
        // The chapter id arrives as a string; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        int chapterId = Integer.parseInt(part.getChapters().get(0).getId());

        // The course id sent here comes from the response data, not from the courseId given to the
        // listener; the user id comes from the session token.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest streamRequest =
                UserSessionManager.getInstance().getUserClient().getLibraryApi()
                        .requestCorpSkillLaneStreamingUrl(
                                StorageHelper.folderName,
                                String.valueOf(result.getData().getId()),
                                chapterId,
                                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId());
        // The stream callback keeps this callback, the whole course result and the chapter id, so
        // it can build the outline and reach the listener's fields.
        loginListener.spiceManager.execute(streamRequest,
                new SkillLaneStreamUrlCallback(this, result, chapterId));
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        // A request failure reports FALSE without a toast, unlike the empty-course case.
        loginListener.callback.onResult(Boolean.FALSE);
    }
}
