/*
 * Binds ApiResponse's type parameter to RestoreAlacarteInfo as a concrete response class.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class RestoreAlacarteCore extends ApiResponse<RestoreAlacarteInfo>{	
	
}
