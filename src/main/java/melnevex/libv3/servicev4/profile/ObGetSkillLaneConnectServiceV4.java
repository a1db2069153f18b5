/*
 * Sends an authorised GET to the given URL and maps the reply into a
 * DefaultValueSkillLaneRequestResultServiceV4; the constructor sets the token, token version 2 and
 * StorageHelper.folderName as the third superclass argument.
 */
package melnevex.libv3.servicev4.profile;

import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObGetSkillLaneConnectServiceV4 extends BaseRestRequest<DefaultValueSkillLaneRequestResultServiceV4> {

    public ObGetSkillLaneConnectServiceV4(String url, String token) {
        super(url, DefaultValueSkillLaneRequestResultServiceV4.class, StorageHelper.folderName);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public DefaultValueSkillLaneRequestResultServiceV4 loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), DefaultValueSkillLaneRequestResultServiceV4.class);
    }
}
