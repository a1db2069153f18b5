/*
 * Sends an authorised GET to the given URL and maps the reply into a
 * ProfileSkillLaneRequestResultServiceV4, giving the linked email and connected flag; setup
 * matches ObGetSkillLaneConnectServiceV4, with token version 2.
 */
package melnevex.libv3.servicev4.profile;

import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObGetSkillLaneProfileConnectedServiceV4 extends BaseRestRequest<ProfileSkillLaneRequestResultServiceV4> {

    public ObGetSkillLaneProfileConnectedServiceV4(String url, String token) {
        super(url, ProfileSkillLaneRequestResultServiceV4.class, StorageHelper.folderName);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public ProfileSkillLaneRequestResultServiceV4 loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), ProfileSkillLaneRequestResultServiceV4.class);
    }
}
