/*
 * Typed response envelope whose payload is a ListBookIssue.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ListBookIssueCore extends ApiResponse<ListBookIssue> {

}
