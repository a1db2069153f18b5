/*
 * Typed response envelope whose payload is a ListExplore.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ExploreCore extends ApiResponse<ListExplore> {

}
