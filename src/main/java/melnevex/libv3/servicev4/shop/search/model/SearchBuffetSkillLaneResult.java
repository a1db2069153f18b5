/*
 * Binds ResponseEnvelope to SearchBuffetSkillLaneInfo, giving the SkillLane search request one
 * concrete class to pass.
 */
package melnevex.libv3.servicev4.shop.search.model;

import melnevex.lib.data.response.ResponseEnvelope;

public class SearchBuffetSkillLaneResult extends ResponseEnvelope<SearchBuffetSkillLaneInfo> {
}
