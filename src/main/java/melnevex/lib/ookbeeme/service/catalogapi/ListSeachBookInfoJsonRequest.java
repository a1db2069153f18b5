/*
 * Searches books the same way the audio search does: it builds a paged query with a maturity flag,
 * search text and optional country, appends it to the base URL, and GETs MetaBookCore.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import android.net.Uri;

import java.net.URI;

import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaBookCore;
import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class ListSeachBookInfoJsonRequest extends BaseRestSpiceRequest<MetaBookCore> {

    private String mQueury;

    private String mCountry;

    private int mStart;
    private int mLength;

    private boolean mHideMuture;

    /**
     * mStart is the offset of the first result and mLength is the number of results asked for.
     */
    public ListSeachBookInfoJsonRequest(String url, int start, int length, String queury, String country, boolean hideMuture) {
        super(url, MetaBookCore.class);
        mStart = start;
        mLength = length;
        mQueury = queury;
        mCountry = country;
        mHideMuture = hideMuture;
    }

    @Override
    public MetaBookCore loadDataFromNetwork() throws Exception {
        // Because the builder has no scheme or host, only
        // "?start=...&length=...&hideMature=...&query=..." is produced. For example, start 40,
        // length 20, hideMature false and query "cat" give
        // "?start=40&length=20&hideMature=false&query=cat". getUrl() must end where that query can
        // begin.
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("start", "" + mStart);
        builder.appendQueryParameter("length", "" + mLength);
        builder.appendQueryParameter("hideMature", Boolean.toString(mHideMuture));
        builder.appendQueryParameter("query", mQueury);

       // A null country leaves out "countries", so the search is not limited to a country.
       if(mCountry!=null)
        builder.appendQueryParameter("countries", mCountry);

        String query = builder.build().toString();
        // The builder's escaping is kept and the URI is passed as is, so the client neither
        // re-encodes it nor expands template variables.
        return getCustomHeaderRest().getForObject(URI.create(getUrl()+query), MetaBookCore.class);
    }

}
