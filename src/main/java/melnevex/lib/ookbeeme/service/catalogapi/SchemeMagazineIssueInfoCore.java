/*
 * Binds the API response wrapper to a single SchemeMagazineIssueInfo payload.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class SchemeMagazineIssueInfoCore extends ApiResponse<SchemeMagazineIssueInfo> {

}
