/*
 * An ApiResponse whose payload is a BookPages; it adds nothing to its base.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class BookRest extends ApiResponse<BookPages> {

}
