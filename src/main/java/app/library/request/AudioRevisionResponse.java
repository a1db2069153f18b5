/*
 * Binds the API response wrapper to ContentRevisionInfo for the audio revision request.
 */
package app.library.request;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioRevisionResponse extends ApiResponse<ContentRevisionInfo> {
}
