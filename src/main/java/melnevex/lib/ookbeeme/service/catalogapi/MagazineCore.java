/*
 * Binds ApiResponse's type parameter to MagazineInfo, giving Jackson a concrete response class.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class MagazineCore extends ApiResponse<MagazineInfo> {

}
