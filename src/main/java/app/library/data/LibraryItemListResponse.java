/*
 * Binds the generic API response wrapper to LibraryItemList, giving LibraryItemRequest a concrete
 * class to parse into.
 */
package app.library.data;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class LibraryItemListResponse extends ApiResponse<LibraryItemList> {

}
