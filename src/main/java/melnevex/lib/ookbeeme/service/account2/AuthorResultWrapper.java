/*
 * Typed ApiResponse whose data is a FileList, returned by AuthorInfoRequest and
 * TokenAuthorRequest.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AuthorResultWrapper extends ApiResponse<FileList> {

}
