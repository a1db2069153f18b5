/*
 * Serves as the ConfirmListener for a network check in the SkillLane course flow: proceeding sends
 * the course request, while hiding or cancelling reports FALSE to the result callback. Its
 * package-visible fields carry the flow's context to SkillLaneCourseCallback and
 * SkillLaneStreamUrlCallback, which read them directly.
 */
package melnevex.libv3.utilities;

import android.app.Activity;

import com.octo.android.robospice.SpiceManager;

import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.progress.ConfirmListener;

/**
 * Requests the SkillLane course once the network check lets the flow proceed.
 */
class SkillLaneCourseLoginListener implements ConfirmListener {

    /**
     * Used by SkillLaneStreamUrlCallback to start the course opening again when no stream URL
     * comes back.
     */
    final LibraryUtils libraryUtils;
    /**
     * Receives the flow's boolean result: TRUE once a stream URL is found, FALSE on the failure
     * paths.
     */
    final common.concurrent.task.BackgroundTask.ResultCallback callback;
    final String courseId;
    final SpiceManager spiceManager;
    final Activity activity;
    final String title;

    SkillLaneCourseLoginListener(LibraryUtils libraryUtils, common.concurrent.task.BackgroundTask.ResultCallback callback,
                                  String courseId, SpiceManager spiceManager,
                                  Activity activity, String title) {
        this.libraryUtils = libraryUtils;
        this.callback = callback;
        this.courseId = courseId;
        this.spiceManager = spiceManager;
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void onHide() {
        callback.onResult(Boolean.FALSE);
    }

    @Override
    public void onShow() {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getLibraryApi()
                .requestSkillLaneCourse(
                        StorageHelper.folderName,
                        courseId,
                        UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId());
        // SkillLaneCourseCallback handles the response and reaches back to this listener for the
        // callback, activity and spice manager.
        spiceManager.execute(request, new SkillLaneCourseCallback(this));
    }

    @Override
    public void onCancel() {
        callback.onResult(Boolean.FALSE);
    }
}
