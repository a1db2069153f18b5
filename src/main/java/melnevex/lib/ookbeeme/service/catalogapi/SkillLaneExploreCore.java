/*
 * Binds the API response wrapper to a ListSkillLaneExplore payload.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class SkillLaneExploreCore extends ApiResponse<ListSkillLaneExplore> {
}
