/*
 * Typed response envelope whose payload is a ListMagazineIssue.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ListMagazineIssueCore extends ApiResponse<ListMagazineIssue> {

}
