package melnevex.libv3.servicev4.shop.search.model;

import melnevex.lib.remote.response.DataResponse;

/**
 * Typed response for SkillLane buffet search.
 */
public class SearchBuffetSkillLaneResult extends DataResponse<SearchBuffetSkillLaneInfo> {
}
