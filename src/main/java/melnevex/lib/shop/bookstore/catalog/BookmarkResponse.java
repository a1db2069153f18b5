/*
 * Reply for BookmarkRequest whose payload is an ActionResult, not a BookmarkResult.
 */
package melnevex.lib.shop.bookstore.catalog;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class BookmarkResponse extends ApiResponse<ActionResult> {
    
    
    
}
