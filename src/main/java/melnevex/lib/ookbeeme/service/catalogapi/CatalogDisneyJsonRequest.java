/*
 * Loads the Disney catalog with ETag caching, storing each body in shared preferences under a key
 * that includes the user. The target is either a full item URL or the base URL followed by a
 * numeric catalog id. getCache picks the authorized client for registered users and the
 * custom-header client for others, then returns the stored body on HTTP 304 or saves the new ETag
 * and body. getKeyCache and getCache build the key the same way, so the constructor's lookup and
 * later network calls meet the same cache entry.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;

import org.springframework.http.ResponseEntity;

import app.support.TaggedLog;

public class  CatalogDisneyJsonRequest extends AuthorizedRequest<CatalogDisneyCore> {

    /**
     * Catalog id appended to the base URL; used only when _itemUrl is null.
     */
    private int _id;
    /**
     * Full request URL from the second constructor; when set it takes precedence over getUrl()
     * plus _id.
     */
    private String _itemUrl;
    /**
     * Cache key of the latest request; stays "" until getKeyCache or getCache assigns it.
     */
    private String keyCache = "";

    /**
     * Leaves _itemUrl null, so requests go to getUrl() followed by the id, and mResetEtag is not
     * touched here.
     */
    public CatalogDisneyJsonRequest(String postAPIGetCatalog, int pCatalogId) {
        super(CatalogDisneyCore.class, postAPIGetCatalog, null);
        _id = pCatalogId;
        setEnableEtag(true);
        setKeyMapEtag("catalog_list_etag");
    }

    public CatalogDisneyJsonRequest(String pItemUrl, boolean resetEtag) {
        super(CatalogDisneyCore.class, pItemUrl, null);
        this.mResetEtag = resetEtag;
        _itemUrl = pItemUrl;
        Gson gson = new Gson();
        // _itemUrl must already be assigned at this point, because getKeyCache builds the key from
        // it.
        String keyCacheValue = getStringFromSharedPreference(getKeyCache(), null);
        try {
            gson.fromJson(keyCacheValue, CatalogCore.class);
        } catch (Exception e) {
            // an unreadable cache entry is ignored
        }
        // the etag is always reset, whatever was passed in
        this.mResetEtag = true;
        setEnableEtag(true);
        setKeyMapEtag("catalog_list_etag");
    }

    /**
     * The key is the URL plus the user id for registered users, or the URL plus "-1" otherwise.
     * With item URL U and user id 42 it is U followed by "42"; with base URL B, id 7 and a guest
     * it is B followed by "7-1".
     */
    private String getKeyCache() {
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
            // refreshAuthore runs before the token's user id is read, the same order getCache
            // uses.
            refreshAuthore();
            if (_itemUrl != null) {
                keyCache = _itemUrl +UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId();
            } else {
                keyCache = getUrl() + _id + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId();
            }
        } else {
            if (_itemUrl != null) {
                keyCache = _itemUrl + "-1";
            } else {
                keyCache = getUrl() + _id + "-1";
            }
        }
        return keyCache;
    }

    @Override
    public CatalogDisneyCore getCache() {
        CatalogDisneyCore object;
        try {
            Gson gson = new Gson();
            ResponseEntity<CatalogDisneyCore> responseEntity;
            // Registered users go through getAuthorRest, guests through getCustomHeaderRest; in
            // both branches keyCache is rebuilt exactly as getKeyCache would build it.
            if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                refreshAuthore();
                if (_itemUrl != null) {
                    responseEntity = getAuthorRest().getForEntity(new URI(_itemUrl), CatalogDisneyCore.class);
                    keyCache = _itemUrl + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId();
                } else {
                    responseEntity = getAuthorRest().getForEntity(new URI(getUrl() + _id), CatalogDisneyCore.class);
                    keyCache = getUrl() + _id + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId();
                }
            } else {
                if (_itemUrl != null) {
                    responseEntity = getCustomHeaderRest().getForEntity(new URI(_itemUrl), CatalogDisneyCore.class);
                    keyCache = _itemUrl + "-1";
                } else {
                    responseEntity = getCustomHeaderRest().getForEntity(new URI(getUrl() + _id), CatalogDisneyCore.class);
                    keyCache = getUrl() + _id + "-1";
                }

            }
            // A 304 yields the stored CatalogDisneyCore, or an empty one if none can be read.
            if (responseEntity.getStatusCode().value() == 304) {
                String keyCacheValue = getStringFromSharedPreference(keyCache, null);
                object = new CatalogDisneyCore();
                try {
                    CatalogDisneyCore cached = gson.fromJson(keyCacheValue, CatalogDisneyCore.class);
                    if (cached != null) {
                        object = cached;
                    }
                } catch (Exception e) {
                    // an unreadable cache entry is ignored
                }
                TaggedLog.debug("etag", "respond 304 return cache data");
            } else {
                // The ETag is filed in the shared "hashmap_etag" map under keyCache, so each user
                // and URL keeps its own entry; reading and writing back the whole map keeps other
                // entries.
                String etag = responseEntity.getHeaders().getETag();
                String hashmapEtagStr = getStringFromSharedPreference("hashmap_etag", null);
                HashMap<String, Object> hashmapEtag = SharedPreferenceUtils.parseHashMap(hashmapEtagStr);
                hashmapEtag.put(keyCache, etag);
                String hashmapEtagStr2 = gson.toJson(hashmapEtag);
                saveStringToSharedPreference("hashmap_etag", hashmapEtagStr2);
                // The whole response, not only its data, is stored as Gson JSON for the 304 branch
                // to read back.
                String saveValue = gson.toJson(responseEntity.getBody());
                saveStringToSharedPreference(keyCache, saveValue);
                TaggedLog.debug("etag", "respond 200 save new data");
                object = responseEntity.getBody();
            }

        } catch (URISyntaxException e) {
            TaggedLog.debug("etag", "error : " + e.getMessage());
            e.printStackTrace();
            // On a malformed URL the cached body is overwritten with null, so the next lookup finds
            // nothing.
            saveStringToSharedPreference(keyCache, null);
            object = new CatalogDisneyCore();
        } catch (Exception e) {
            // Any other failure, runtime ones included, is rethrown wrapped in a new
            // RuntimeException.
            throw new RuntimeException(e);
        }
        return object;
    }

    /**
     * Runs getCache once, so the result is either fresh from the server or read back on a 304.
     */
    @Override
    public CatalogDisneyCore loadDataFromNetwork() throws Exception {
        return getCache();
    }
}
