/*
 * Fetches a chapter streaming URL result with a GET through the alternate custom-header client,
 * using the session's access token and a hide-mature flag. No token version is set here.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;

public class SkillLaneBuffetChapterStreamingUrlRequest extends BaseRestRequest<SkillLaneChapterStreamingUrlResult> {
    public SkillLaneBuffetChapterStreamingUrlRequest(String TAG,String pVersionUrl, boolean isHideMature) {
        super(TAG,SkillLaneChapterStreamingUrlResult.class, pVersionUrl);

        // Stored on the base request so the flag is in place before loadDataFromNetwork builds the
        // call.
        setHideMature(isHideMature);

        setAuthorzieToken(
                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken()
        );
    }
    @Override
    public SkillLaneChapterStreamingUrlResult loadDataFromNetwork() throws Exception {
        SkillLaneChapterStreamingUrlResult resultObject = getCustomHeaderRestSkillLane().getForObject(getUrl(),SkillLaneChapterStreamingUrlResult.class);
        return resultObject;

    }
}
