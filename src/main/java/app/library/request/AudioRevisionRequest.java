/*
 * Authenticated GET for an audio book's current content revision, parsed as AudioRevisionResponse;
 * the URL is built by AudioRequestFactory.
 */
package app.library.request;

import app.auth.AuthenticatedRequest;

public class AudioRevisionRequest  extends AuthenticatedRequest<AudioRevisionResponse> {
    public AudioRevisionRequest(String timelineCode) {
        super(timelineCode, app.library.request.AudioRevisionResponse.class);
    }

    @Override
    public app.library.request.AudioRevisionResponse loadDataFromNetwork() throws Exception {
        return this.getCustomHeaderRest().getForObject(this.getUrl(), app.library.request.AudioRevisionResponse.class);
    }
}
