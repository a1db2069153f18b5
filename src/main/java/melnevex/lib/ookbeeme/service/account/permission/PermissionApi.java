package melnevex.lib.ookbeeme.service.account.permission;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.UserProfile3;

/**
 * Asks the corporate service whether the user may open one item of the corporate buffet (a book,
 * a magazine issue, an audiobook, a SkillLane course or a video), and for how long. The requested
 * window is the user's offline access lifetime.
 */
public class PermissionApi {

    private static String baseUrl() {
        return ServiceUrls.getCorporateUrl() + "api/permission/";
    }

    private static int accessWindowSeconds() {
        UserProfile3 profile = UserSessionManager.getInstance().getUserSession().getAccount().getProfile();
        return profile != null ? profile.getOfflineAccessLifetimeInSeconds() : 0;
    }

    private static SpringAndroidSpiceRequest<PermissionRest> check(String type, String code) {
        return new PermissionRefreshRest(baseUrl() + type + "/" + code, accessWindowSeconds());
    }

    public SpringAndroidSpiceRequest<PermissionRest> checkBookPermission(String bookCode) {
        return check("book", bookCode);
    }

    public SpringAndroidSpiceRequest<PermissionRest> checkMagazinePermission(String issueCode) {
        return check("magazine", issueCode);
    }

    public SpringAndroidSpiceRequest<PermissionRest> checkAudioPermission(String audioCode) {
        return check("audio", audioCode);
    }

    public SpringAndroidSpiceRequest<PermissionRest> checkSkillLanePermission(String courseId) {
        return check("skilllane", courseId);
    }

    public SpringAndroidSpiceRequest<PermissionRest> checkVideoPermission(String videoId) {
        return check("video", videoId);
    }
}
