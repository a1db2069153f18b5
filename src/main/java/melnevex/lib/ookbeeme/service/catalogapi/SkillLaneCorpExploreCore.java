/*
 * Binds the API response wrapper to a SkillLaneCorpExploreItem payload.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class SkillLaneCorpExploreCore extends ApiResponse<SkillLaneCorpExploreItem> {
}
