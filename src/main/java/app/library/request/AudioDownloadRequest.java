/*
 * Authenticated GET for an audio book's downloadable file list, parsed as AudioFileListResponse;
 * the URL arrives already built by AudioRequestFactory.
 */
package app.library.request;

import app.auth.AuthenticatedRequest;

import melnevex.lib.ookbeeme.service.audioapi.AudioFileListResponse;

public class AudioDownloadRequest  extends AuthenticatedRequest<melnevex.lib.ookbeeme.service.audioapi.AudioFileListResponse> {
    public AudioDownloadRequest(String timelineCode) {
        super(timelineCode, AudioFileListResponse.class);
    }

    @Override
    public AudioFileListResponse loadDataFromNetwork() throws Exception {
        return this.getCustomHeaderRest().getForObject(this.getUrl(), AudioFileListResponse.class);
    }
}
