/*
 * Reply type whose data payload is a SkillLaneStatus.
 */
package melnevex.lib.ookbeeme.service.account.permission;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class SkillLaneResponse extends ApiResponse<SkillLaneStatus> {
}
