/*
 * Authenticated GET for an audio book's chapter list, parsed as FeaturedListLoader; the full URL
 * is supplied by AudioRequestFactory.
 */
package app.library.request;

import app.auth.AuthenticatedRequest;

import melnevex.lib.ookbeeme.service.audioapi.FeaturedListLoader;

public class AudioChaptersRequest extends AuthenticatedRequest<FeaturedListLoader> {
    public AudioChaptersRequest(String timelineCode) {
        super(timelineCode, FeaturedListLoader.class);
    }

    @Override
    public FeaturedListLoader loadDataFromNetwork() throws Exception {
        return this.getCustomHeaderRest().getForObject(this.getUrl(), FeaturedListLoader.class);
    }

}
