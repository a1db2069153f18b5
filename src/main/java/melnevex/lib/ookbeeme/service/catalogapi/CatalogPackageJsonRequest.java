/*
 * Fetches the catalog package with conditional GET caching: the response ETag and the parsed body
 * are saved in shared preferences, and a 304 answer is served from that saved body. Registered
 * users go through the authorized client after a token refresh, and others through the
 * custom-header client. loadDataFromNetwork only delegates to getCache, so both entry points reach
 * the network.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import android.util.Log;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;
import melnevex.lib.storage.SharedPreferenceUtils;

import org.springframework.http.ResponseEntity;

import app.support.TaggedLog;

public class CatalogPackageJsonRequest extends AuthorizedRequest<CatalogPackageCore> {

    private String appCode;
    private String  TAG = CatalogPackageJsonRequest.class.getSimpleName();

    /**
     * appHeaderKey not send if user login
     */
    public CatalogPackageJsonRequest(String url, boolean cacheDuration, boolean resetEtag) {
        // The key "catalog_etag" set below must match the entry getCache writes into the ETag map,
        // or the stored ETag would not be the one looked up.
        super(CatalogPackageCore.class, url, null);
        mResetEtag = resetEtag;
        this.setEnableEtag(cacheDuration);
        this.setKeyMapEtag("catalog_etag");
    }

    @Override
    public CatalogPackageCore loadDataFromNetwork() throws Exception {
        return getCache();
    }

    @Override
    public CatalogPackageCore getCache() {
        try {
            Gson gson = new Gson();
            ResponseEntity<CatalogPackageCore> meta;
            // Session state is read on each call, so a login between two requests changes which
            // client is used.
            if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                refreshAuthore();
                meta = getAuthorRest().getForEntity(new URI(getUrl()), CatalogPackageCore.class);
            } else {
               meta = getCustomHeaderRest().getForEntity(new URI(getUrl()), CatalogPackageCore.class);
            }

            Log.d(TAG, "meta.getStatusCode().value(): "+ meta.getStatusCode().value());
            if (meta.getStatusCode().value() == 304) { // retrun 304 -> return caching data
                String jsonCacheData = getStringFromSharedPreference("catalog_object_core", null);
                // A 304 brings no new body, so the JSON last saved under "catalog_object_core" by
                // the else branch is parsed with Gson instead.
                CatalogPackageCore catalogPackageCache = gson.fromJson(jsonCacheData, CatalogPackageCore.class);
                TaggedLog.debug(TAG, "respond 304 return cache data");
                return catalogPackageCache;
            } else { // others return new  update data
                //save eTag
                String hashMapString = getStringFromSharedPreference("hashmap_etag",null);
                Log.d(TAG, "hashMapString: "+hashMapString);
                // The whole ETag map is read back and only its "catalog_etag" entry is replaced,
                // so other entries in "hashmap_etag" are kept.
                HashMap<String, Object> mapEtag = SharedPreferenceUtils.parseHashMap(hashMapString);
                mapEtag.put("catalog_etag", meta.getHeaders().getETag());
                Log.d(TAG, "mapEtag: "+mapEtag);
                Log.d(TAG, "gson.toJson(mapEtag): "+gson.toJson(mapEtag));
                Log.d(TAG, "meta.getBody(): "+meta.getBody());
                Log.d(TAG, "gson.toJson(meta.getBody()): "+gson.toJson(meta.getBody()));
                // The ETag and the body are saved together, so a later 304 for this ETag has
                // matching cached data to return.
                saveStringToSharedPreference("hashmap_etag", gson.toJson(mapEtag));
                saveStringToSharedPreference("catalog_object_core", gson.toJson(meta.getBody()));
                TaggedLog.debug(TAG, "respond 200 save new data");
                return meta.getBody();
            }

        } catch (URISyntaxException e) {
            // Only a malformed URL is caught here, and it yields an empty CatalogPackageCore;
            // network and parsing errors reach the caller.
            TaggedLog.debug(TAG, "error : "+ e.getMessage());
            e.printStackTrace();
            return new CatalogPackageCore();
        }
    }
}
