/*
 * Binds ApiResponse's type parameter to MagazineDetail for item detail responses.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class MagazineDetailCore extends ApiResponse<MagazineDetail> {

}
