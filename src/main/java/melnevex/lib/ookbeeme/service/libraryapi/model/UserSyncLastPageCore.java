package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Response wrapper whose payload is the last-read page for one item.
 */
public class UserSyncLastPageCore extends ApiResponse<UserSyncLastPageInfo>{

}
