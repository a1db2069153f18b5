/*
 * API response envelope whose payload is a single MagazineIssueInfo.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class MagazineIssueCore extends ApiResponse<MagazineIssueInfo> {}
