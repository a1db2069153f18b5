/*
 * Searches audio items by building a paged query string and sending one GET through the
 * custom-header client, with the result mapped to MetaAudioCore. The paging, maturity filter,
 * search text and optional country are fixed when the object is built, then read in
 * loadDataFromNetwork.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import android.net.Uri;

import java.net.URI;

import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaAudioCore;
import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class ListSeachAudioInfoJsonRequest extends BaseRestSpiceRequest<MetaAudioCore> {

    private String mQueury;

    private String mCountry;

    private int mStart;
    private int mLength;

    private boolean mHideMuture;


    /**
     * mStart is the offset of the first result and mLength is the page size; both are sent as
     * decimal strings.
     */
    public ListSeachAudioInfoJsonRequest(String url, int start, int length, String queury, String country, boolean hideMuture) {
        super(url, MetaAudioCore.class);
        mStart = start;
        mLength = length;
        mQueury = queury;
        mCountry = country;
        mHideMuture = hideMuture;
    }

    @Override
    public MetaAudioCore loadDataFromNetwork() throws Exception {
        // The builder has no scheme or authority, so build().toString() gives only the query part.
        // For example, start 0, length 20, hideMature true, query "a b" and country "TH" give
        // "?start=0&length=20&hideMature=true&query=a%20b&countries=TH". It is appended to
        // getUrl(), which therefore must not already carry a query.
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("start", "" + mStart);
        builder.appendQueryParameter("length", "" + mLength);
        builder.appendQueryParameter("hideMature", Boolean.toString(mHideMuture));
        builder.appendQueryParameter("query", mQueury);
        // With a null country the "countries" parameter is left out completely rather than sent
        // empty.
        if (mCountry != null)
            builder.appendQueryParameter("countries", mCountry);

        String query = builder.build().toString();
        // The builder's escaping is kept, e.g. "a%20b", and the URI is passed as is so the client
        // neither re-encodes it nor expands template variables.
        return getCustomHeaderRest().getForObject(URI.create(getUrl()+query), MetaAudioCore.class);
    }

}
