/*
 * Fetches the banner list with ETag caching and keeps the last full response as Gson JSON in
 * shared preferences. The constructor inspects that cached body and forces mResetEtag when nothing
 * usable is stored, then enables ETag handling under mEtagName. getCache sends the GET and either
 * returns the stored body on HTTP 304 or records the new ETag and body. loadDataFromNetwork hands
 * one result to an optional listener and returns another.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

import org.springframework.http.ResponseEntity;

import app.support.TaggedLog;

public class BannerJsonRequest extends BaseRestSpiceRequest<BannerCore> {

    /**
     * Callback that receives the BannerCore from the first getCache call in loadDataFromNetwork.
     */
    public interface FixNonResponseListener {
        void onSuccessBannerCore(BannerCore object);
    }

    private FixNonResponseListener mListener;

    /**
     * Shared-preference key under which the response body is stored as Gson JSON.
     */
    private String mKeyCache;
    /**
     * Key of this request's entry in the "hashmap_etag" map, also passed to setKeyMapEtag.
     */
    private String mEtagName;

    public void setListener(FixNonResponseListener mListener) {
        this.mListener = mListener;
    }

    public BannerJsonRequest(String urlGetHomeApp, String keyCache, String etagName, boolean resetEtag) {
        super(urlGetHomeApp, BannerCore.class);
        this.mResetEtag = resetEtag;
        mKeyCache = keyCache;
        mEtagName = etagName;
        Gson gson = new Gson();
        String keyCacheValue = getStringFromSharedPreference(mKeyCache, null);
        BannerCore bannerCore = gson.fromJson(keyCacheValue, BannerCore.class);
        // Gson returns null for a null string, so a missing cache entry, a missing data payload or
        // an empty list all set mResetEtag to true, whatever resetEtag was.
        if (bannerCore == null || bannerCore.getData() == null || bannerCore.getData().getList().size() == 0) {
            mResetEtag = true;
        }
        setEnableEtag(true);
        setKeyMapEtag(mEtagName);
    }

    @Override
    public BannerCore getCache() {
        BannerCore object;
        try {
            Gson gson = new Gson();
            ResponseEntity<BannerCore> responseEntity = getCustomHeaderRest().getForEntity(new URI(getUrl()), BannerCore.class);
            // On 304 the body comes from preferences; if nothing is stored there, Gson yields null
            // and this method returns null.
            if (responseEntity.getStatusCode().value() == 304) {
                String keyCacheValue = getStringFromSharedPreference(mKeyCache, null);
                object = gson.fromJson(keyCacheValue, BannerCore.class);
                TaggedLog.debug("etag", "respond 304 return cache data");
            } else {
                String etag = responseEntity.getHeaders().getETag();
                // The whole map is read, updated and written back, so other requests' ETags are
                // kept and only the entry under mEtagName changes.
                String hashmapEtagStr = getStringFromSharedPreference("hashmap_etag", null);
                HashMap<String, Object> hashmapEtag = SharedPreferenceUtils.parseHashMap(hashmapEtagStr);
                hashmapEtag.put(mEtagName, etag);
                String hashmapEtagStr2 = gson.toJson(hashmapEtag);
                saveStringToSharedPreference("hashmap_etag", hashmapEtagStr2);
                String saveValue = gson.toJson(responseEntity.getBody());
                saveStringToSharedPreference(mKeyCache, saveValue);
                TaggedLog.debug("etag", "respond 200 save new data");
                object = responseEntity.getBody();
            }

        } catch (URISyntaxException e) {
            // Only a malformed URL is caught; it yields an empty BannerCore and leaves the stored
            // data untouched, while other exceptions propagate.
            TaggedLog.debug("etag", "error : " + e.getMessage());
            e.printStackTrace();
            object = new BannerCore();
        }
        return object;
    }

    @Override
    public BannerCore loadDataFromNetwork() throws Exception {
        // getCache runs twice, so the listener and the caller each get the result of a separate
        // request, and each call may rewrite the cache.
        BannerCore core = getCache();
        if (mListener != null) {
            mListener.onSuccessBannerCore(core);
        }
        return getCache();
    }
}
