/*
 * Binds ApiResponse to a FileList payload for preview URL responses.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.account2.FileList;

public class PreviewCore extends ApiResponse<FileList> {
}
