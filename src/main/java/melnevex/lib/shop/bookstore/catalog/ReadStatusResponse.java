/*
 * Reply for ReadStatusRequest whose payload is an ActionResult.
 */
package melnevex.lib.shop.bookstore.catalog;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ReadStatusResponse extends ApiResponse<ActionResult> {
    
    
    
}
