/*
 * Fixes ApiResponse's type argument to TransactionList, giving a plain class literal for
 * deserialization.
 */
package melnevex.lib.ookbeeme.service.points;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class TransactionListResponse extends ApiResponse<TransactionList> {
}
