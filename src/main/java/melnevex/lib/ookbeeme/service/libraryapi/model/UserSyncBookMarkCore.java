/*
 * Binds ApiResponse's type parameter to ListUserSyncBookMarkInfo, which holds the bookmark list.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class UserSyncBookMarkCore extends ApiResponse<ListUserSyncBookMarkInfo> {

}
