/*
 * Builds, without sending, the network requests for a user's audio library, wishlist, purchases,
 * chapters and downloads; each method composes a REST URL and wraps it in a request object that a
 * caller runs later. Most methods branch on a token version: version 2 paths use
 * StorageHelper.folderName and the numeric id with an access token, while version 3 paths use the
 * configured data file name and the user id with an AuthorizeInfo-based loader. The class keeps no
 * state; inputs come from arguments and from static configuration read at call time.
 * getAudioChaptersRequest and getAudioDownloadRequest choose between a catalog endpoint, a
 * fixed-app fallback, the versioned library endpoint and a service factory.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import android.net.Uri;

import java.util.List;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.account2.ApiEndpoints;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.storage.AppPreferences;
import app.auth.SessionManager;
import app.library.request.AudioRequestFactory;

public class AudioLibraryApi {
	/**
	 * Token version that selects folder-name and numeric-id URLs with a bearer access token.
	 */
	public static final int VERSION_2 = 2;
	/**
	 * Token version that selects data-file-name and user-id URLs with an AuthorizeInfo loader.
	 */
	public static final int VERSION_3 = 3;

    /**
     * Base for every URL here except the catalog chapter and mp4 requests, which use ApiEndpoints;
     * path pieces are appended with no separator, so "app/" follows directly whatever this
     * returns.
     */
    private String getBaseUrl() {
    	return ServiceUrls.getAuUserUrl();
    }

    /**
     * Targets the catalog audio endpoint rather than the user library, so no user id enters the
     * URL; the request always uses token version 2 plus the caller's API key.
     */
    private SpringAndroidSpiceRequest<AudioFileListResponse> buildMp4DownloadRequest(String appId, String apiKey,
    		AuthorizeInfo authorizeInfo, int audioId, int version) {

        String downloadURL = ApiEndpoints.getBaseUrl() + "app/" + appId + "/audio/" + audioId + "/download/mp4";
        BaseRestRequest<AudioFileListResponse> request = new AudioFileListRequest(downloadURL, appId, authorizeInfo.getAccessToken(), VERSION_2);
        request.setRestAPIKey(apiKey);
        return request;
    }

	
	/**
	 * Version 2 returns a POST with an empty body whose token and version are set inside
	 * loadDataFromNetwork, so they take effect only when the request runs; version 3 falls through
	 * to an AuthorizedRequest posting to the data-file-name and user-id path.
	 */
	public SpringAndroidSpiceRequest<BooleanResponse> getFreeAudioRequest(final AuthorizeInfo authorizeInfo, String bookId, final int version) {
		
		String url;
		BaseRestRequest<BooleanResponse> baseRestRequest = null;
		if (version == VERSION_2){
	    	url = getBaseUrl() + "app/" + StorageHelper.folderName + "/user/" + authorizeInfo.getMelnevexNumericId() + "/getfree/" + bookId;

		    baseRestRequest = new BaseRestRequest<BooleanResponse>(url, BooleanResponse.class, StorageHelper.folderName) {

		        @Override
		        public BooleanResponse loadDataFromNetwork() throws Exception {
		            setAuthorzieToken(authorizeInfo.getAccessToken());
		            setTokenVersion(VERSION_2);

		            return getCustomHeaderRest().postForObject(getUrl(), null, BooleanResponse.class);
		        }
		        
		    };

		    return baseRestRequest;
		    
		}else if(version == VERSION_3){
    		// Only the URL is set here; the request for this version is built after the branch.
    		url = getBaseUrl() + "app/" + AppConfig.getInstance().getDataFileName() + "/user/" + authorizeInfo.getUserId() + "/getfree/" + bookId;
	    }else{
	    	new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
	    	url = null;
	    }
		
		SpringAndroidSpiceRequest<BooleanResponse> booleanRequest = new AuthorizedRequest<BooleanResponse>(BooleanResponse.class, url, authorizeInfo) {
			
			@Override
			public BooleanResponse loadDataFromNetwork() throws Exception {
				return getAuthorRest().postForObject(getUrl(), null, BooleanResponse.class);
			}
		};

		return booleanRequest;

	}

	/**
	 * The content type appears as its integer code, so a type with code 1 and item "X9" gives
	 * ".../type/1/item/X9/sample"; no token is attached.
	 */
	public BooleanValueRequest requestSampleAvailability(ContentType contentType, String itemCode) {
		return new BooleanValueRequest(getBaseUrl() + "app/" + StorageHelper.folderName + "/type/" + contentType.getIntValue() + "/item/" + itemCode + "/sample");
	}

	// Wishlist Request
	public SpringAndroidSpiceRequest<BooleanResponse> createWishlistAddRequest(String authorizeToken, int version, int userId, String appId, int referenceBookId){
		// The URL carries appId, but the request's folder argument is StorageHelper.folderName.
		String url = getBaseUrl() + "app/" + appId + "/user/" + userId + "/wishlist/add/" + referenceBookId;
		return new AudioDeleteRequest(url, StorageHelper.folderName, authorizeToken, version);
	}

	/**
	 * Takes the book id from the last slash-separated segment: "wishlist/audio/42" gives 42, and a
	 * trailing slash is ignored because split drops trailing empty strings. A non-numeric last
	 * segment throws NumberFormatException, and "/" alone splits to an empty array and throws an
	 * index exception.
	 */
	public SpringAndroidSpiceRequest<BooleanResponse> addToWishlistByPath(String authorizeToken, int version, int userId, String appId, String listPath){
		String[] sp = listPath.split("/");
		String bookIdStr = sp[sp.length-1];
		return createWishlistAddRequest(authorizeToken, version, userId, appId, Integer.parseInt(bookIdStr));
	}
	
    public SpringAndroidSpiceRequest<BooleanResponse> createWishlistStatusRequest(String authorizeToken, int version, int userId, String appId, int referenceBookId){
    	String url = getBaseUrl() + "app/" + appId + "/user/" + userId + "/wishlist/status/" + referenceBookId;
    	BaseRestRequest<BooleanResponse> request = new WishlistStatusRequest(url, StorageHelper.folderName, authorizeToken, version);
        return request;
    }

    /**
     * Same last-segment parsing as addToWishlistByPath, then delegates to
     * createWishlistStatusRequest.
     */
    public SpringAndroidSpiceRequest<BooleanResponse> getWishlistStatusByPath(
    		String authorizeToken, 
    		int version, 
    		int userId, 
    		String appId, 
    		String listPath){
		String[] sp = listPath.split("/");
		String bookIdStr = sp[sp.length-1];
    	
		return createWishlistStatusRequest(authorizeToken, version, userId, appId, Integer.parseInt(bookIdStr));
    }	
	
	/**
	 * Not versioned: always uses the folder name and the numeric id.
	 */
	public SpringAndroidSpiceRequest<ItemCountListLoader> getLibraryRevisionRequest(AuthorizeInfo authorizeInfo, int audioBookId){
		String url = getBaseUrl() 
				+ "app/" + StorageHelper.folderName 
				+ "/user/" + authorizeInfo.getMelnevexNumericId() 
				+ "/library/" + audioBookId + "/revision";
		return new AuthorItemCountLoader(url, authorizeInfo);
	}
	
	/**
	 * The hide-mature flag goes to MatureFilteredRequest rather than into the URL.
	 */
	public SpringAndroidSpiceRequest<AudioBookInfoList> getWishlistRequest(String authorizeToken, int version, int userId, String appId, boolean isHideMature){
		String url = getBaseUrl() + "app/" + appId + "/user/" + userId + "/wishlist";
		return new MatureFilteredRequest(url, StorageHelper.folderName, authorizeToken, version, isHideMature);
	}    

	public SpringAndroidSpiceRequest<SuccessResponse> createWishlistDeleteRequest(String authorizeToken, int version, int userId, String appId, int referenceBookId){
		String url = getBaseUrl() + "app/" + appId + "/user/" + userId + "/wishlist/delete/" + referenceBookId;
		SpringAndroidSpiceRequest<SuccessResponse> bookLoaderPost =  new TokenBookLoaderPost(url, StorageHelper.folderName, authorizeToken, version);
		return bookLoaderPost;
	}    	

	/**
	 * Parses the trailing id like addToWishlistByPath before delegating to
	 * createWishlistDeleteRequest.
	 */
	public SpringAndroidSpiceRequest<SuccessResponse> deleteFromWishlistByPath(String authorizeToken, int version, int userId, String appId, String listPath){
		String[] sp = listPath.split("/");
		String bookIdStr = sp[sp.length-1];
    	
		return createWishlistDeleteRequest(authorizeToken, version, userId, appId, Integer.parseInt(bookIdStr));
	}    
	
	
	// getCanPurchase
    public SpringAndroidSpiceRequest<BooleanResponse> canPurchaseRequest(final AuthorizeInfo authorizeInfo, final String appId, String bookId, final int version){

		String url = getBaseUrl() + "user/" + authorizeInfo.getMelnevexNumericId() + "/canpurchase/" + bookId;
        BaseRestRequest<BooleanResponse> baseRestRequest = new BaseRestRequest<BooleanResponse>(url, BooleanResponse.class, StorageHelper.folderName) {

            @Override
            public BooleanResponse loadDataFromNetwork() throws Exception {
                setAuthorzieToken(authorizeInfo.getAccessToken());
                setTokenVersion(2);
                return getCustomHeaderRest().getForObject(getUrl(), BooleanResponse.class);
            }
            
        };

		return baseRestRequest;
    	    	
    }
	
	/**
	 * Versions 2 and 3 build the same library item path from different app and user ids; any other
	 * version returns null.
	 */
	public SpringAndroidSpiceRequest<SuccessResponse> getLibraryItemRequest(AuthorizeInfo authorizeInfo, int audioBookId, int version){
		SpringAndroidSpiceRequest<SuccessResponse> spiceRequest = null;
		
		if(version == VERSION_2){
			String url = getBaseUrl() 
					+ "app/" + StorageHelper.folderName 
					+ "/user/" + authorizeInfo.getMelnevexNumericId()
					+ "/library/" + audioBookId;
	    	spiceRequest = new BooleanDeleteRequest(url, StorageHelper.folderName, authorizeInfo.getAccessToken(), version); 
		}
		else if(version == VERSION_3){
			String url = getBaseUrl() 
					+ "app/" + AppConfig.getInstance().getDataFileName()
					+ "/user/" + authorizeInfo.getUserId()
					+ "/library/" + audioBookId;
			spiceRequest = new BookLoader(url, authorizeInfo);
		}
		else{
	    	new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
		}
		
		return spiceRequest;    	
	}

	/**
	 * Same URL pair as getLibraryItemRequest but with a GET loader for version 2; any other
	 * version returns null.
	 */
	public SpringAndroidSpiceRequest<SuccessResponse> getLibraryItemDetailRequest(AuthorizeInfo authorizeInfo, int audioBookId, int version) {
		SpringAndroidSpiceRequest<SuccessResponse> spiceRequest = null;
		
		if(version == VERSION_2){
			String url = getBaseUrl()
		        			+ "app/" + StorageHelper.folderName
		        			+ "/user/" + authorizeInfo.getMelnevexNumericId()
		        			+ "/library/" + audioBookId;
    
			spiceRequest = new TokenBookLoaderGet(url, StorageHelper.folderName, authorizeInfo.getAccessToken(), version);
		}
		else if(version == VERSION_3){
			String url = getBaseUrl()
		        			+ "app/" + AppConfig.getInstance().getDataFileName()
		        			+ "/user/" + authorizeInfo.getUserId()
		        			+ "/library/" + audioBookId;
    
			spiceRequest = new BooleanDeleteLoader(url, authorizeInfo);
		}
		else{
			new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
		}
		
		return spiceRequest;
	}
	
	/**
	 * Both versions keep StorageHelper.folderName as the app segment and differ only in user id
	 * and loader; any other version returns null.
	 */
	public SpringAndroidSpiceRequest<FeaturedListLoader> getChaptersRequest (final AuthorizeInfo authorizeInfo, int audioBookId, int version) {
		SpringAndroidSpiceRequest<FeaturedListLoader> spice = null;
		String folderName = StorageHelper.folderName;
	        
		if(version == VERSION_2){
			String url = getBaseUrl()
		        			+ "app/" + folderName
		        			+ "/user/" + authorizeInfo.getMelnevexNumericId()
		        			+ "/library/" + audioBookId
		        			+ "/chapters";
		        
	        spice = new AudioBookRequest(url, folderName, authorizeInfo.getAccessToken(), version);
		}
		else if(version == VERSION_3){
			String url = getBaseUrl()
		        			+ "app/" + folderName
		        			+ "/user/" + authorizeInfo.getUserId()
		        			+ "/library/" + audioBookId
		        			+ "/chapters";
		    spice = new AudioBookLoader(url, authorizeInfo);
		}
		
		return spice;
    }

	/**
	 * Version 2 puts the caller's appId in the path, version 3 the data file name; any other
	 * version returns null.
	 */
	public SpringAndroidSpiceRequest<AudioFileListResponse> getDownloadRequest (final String appId, final AuthorizeInfo authorizeInfo, int audioBookId, int version) {
		SpringAndroidSpiceRequest<AudioFileListResponse> spice = null;
		
        if(version == VERSION_2){
			String url = getBaseUrl()
	    			+ "app/" + appId
	    			+ "/user/" + authorizeInfo.getMelnevexNumericId()
	    			+ "/library/" + audioBookId
	    			+ "/download";
	        
        	spice = new AudioFileListRequest(url, appId, authorizeInfo.getAccessToken(), version);
        }
        else if(version == VERSION_3){
			String url = getBaseUrl()
	    			+ "app/" + AppConfig.getInstance().getDataFileName()
	    			+ "/user/" + authorizeInfo.getUserId()
	    			+ "/library/" + audioBookId
	    			+ "/download";
        	spice = new AudioFileListLoader(url, authorizeInfo);
        }
        else{
        	new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
        }
        
        return spice;
	}

	/**
	 * The file list of a library audio book in the given quality and format.
	 */
	public SpringAndroidSpiceRequest<AudioFileListResponse> getAudioUrlRequest(int audioBookId, AuthorizeInfo authorizeInfo, String quality, String format) {
		// Quality and format are appended unescaped, so "high" and "mp3" give
		// ".../download?quality=high&format=mp3"; a value holding & or a space would change the
		// query.
		String url = getBaseUrl()
				+ "app/" + AppConfig.getInstance().getDataFileName()
				+ "/user/" + authorizeInfo.getUserId()
				+ "/library/" + audioBookId
				+ "/download?quality=" + quality + "&format=" + format;
		return new AudioFileListLoader(url, authorizeInfo);
	}

	/**
	 * The chapters of a library audio book, their files served from the given server and CDN.
	 */
	public SpringAndroidSpiceRequest<FeaturedListLoader> createChapterListRequest(AuthorizeInfo authorizeInfo, int audioBookId, String serverUrl, String cdnUrl) {
		// Uri.encode escapes the server and CDN URLs so their colons and slashes stay inside the
		// query values; the version 3 style path is sent through a version 2 token request.
		String url = getBaseUrl()
				+ "app/" + AppConfig.getInstance().getDataFileName()
				+ "/user/" + authorizeInfo.getUserId()
				+ "/library/" + audioBookId
				+ "/chapters?server=" + Uri.encode(serverUrl) + "&cdn=" + Uri.encode(cdnUrl);
		return new AudioBookRequest(url, StorageHelper.folderName, authorizeInfo.getAccessToken(), VERSION_2);
	}

	/**
	 * The share details (link and text) of an audio book.
	 */
	public SpringAndroidSpiceRequest<ShareInfoResponse> getAudioDetail(String audioId, String appId) {
		// No access token is attached; appId also serves as the request's folder argument.
		String url = getBaseUrl() + "app/" + appId + "/audio/" + audioId + "/share";
		return new BaseRestRequest<ShareInfoResponse>(url, ShareInfoResponse.class, appId) {
			@Override
			public ShareInfoResponse loadDataFromNetwork() throws Exception {
				return getCustomHeaderRest().getForObject(getUrl(), ShareInfoResponse.class);
			}
		};
	}

	/**
	 * The user id is taken as a string, and no token is set on the request.
	 */
	public SpringAndroidSpiceRequest<AudioBookInfoResponse> getLibraryEntryRequest(String appId, String userId, int audioBookId) {
        String url;

        url = getBaseUrl()
                + "app/" + appId
                + "/user/" + userId
                + "/library/" + audioBookId;

        SpringAndroidSpiceRequest<AudioBookInfoResponse> spice = new AudioBookInfoRequest(url);

        return spice;
	}

	/**
	 * The order of checks decides the endpoint: a running storage scan routes through the service
	 * factory; otherwise an appId equal to the device id or the app id uses the catalog chapters
	 * endpoint; otherwise a current-app value of 0 uses the fixed AIS_102 key; anything else falls
	 * to the versioned getChaptersRequest.
	 */
	public SpringAndroidSpiceRequest<FeaturedListLoader> getAudioChaptersRequest (final String appId, final String apiKey, final AuthorizeInfo authorizeInfo, int audioId, int version) {
		if (StorageHelper.isScanning()) {
			return getChaptersFromService(audioId);
		}

		// equals is called on the configured values, so the device id and app id must be non-null
		// here.
		boolean libraryMode = AppConfig.getInstance().getDeviceId().equals(appId);
		boolean isApp = AppConfig.getInstance().getAppId().equals(appId);
		boolean isLegacy = AppPreferences.getCurrentApp(null, 2) == 0;

		if (libraryMode || isApp) {
			String url = ApiEndpoints.getBaseUrl()
					+ "app/" + appId
					+ "/audio/" + audioId
					+ "/chapters";

			// Version 2 token plus the API key, with appId also passed as the folder argument.
			BaseRestRequest<FeaturedListLoader> request = new AudioBookRequest(url, appId, authorizeInfo.getAccessToken(), VERSION_2);
			request.setRestAPIKey(apiKey);
			return request;
		} else if (isLegacy) {
			String url = ApiEndpoints.getBaseUrl()
					+ "app/AIS_102"
					+ "/audio/" + audioId
					+ "/chapters";

			BaseRestRequest<FeaturedListLoader> request = new AudioBookRequest(url, "AIS_102", authorizeInfo.getAccessToken(), VERSION_2);
			request.setRestAPIKey(apiKey);
			return request;
		} else {
			return getChaptersRequest(authorizeInfo, audioId, version);
		}
    }

	/**
	 * Same decision order as getAudioChaptersRequest, with both catalog branches built by
	 * buildMp4DownloadRequest.
	 */
	public SpringAndroidSpiceRequest<AudioFileListResponse> getAudioDownloadRequest (final String appId, final String apiKey, final AuthorizeInfo authorizeInfo, int audioId, int version) {
		if (StorageHelper.isScanning()) {
			return getDownloadFromService(audioId);
		}

		boolean libraryMode = AppConfig.getInstance().getDeviceId().equals(appId);
		boolean isApp = AppConfig.getInstance().getAppId().equals(appId);
		boolean isLegacy = AppPreferences.getCurrentApp(null, 2) == 0;

		if (libraryMode || isApp) {
			return buildMp4DownloadRequest(appId, apiKey, authorizeInfo, audioId, version);
		} else if (isLegacy) {
			return buildMp4DownloadRequest("AIS_102", apiKey, authorizeInfo, audioId, version);
		} else {
			return getDownloadRequest(appId, authorizeInfo, audioId, version);
		}
	}


	/**
	 * Versions 2 and 3 pick the URL and loader as in the other library calls; any other version
	 * returns null.
	 */
	public SpringAndroidSpiceRequest<AudioListResponse> getLibraryListRequest(final AuthorizeInfo authorizeInfo, int version){
		SpringAndroidSpiceRequest<AudioListResponse> spice = null;

		if(version == VERSION_2){
	    	String url = getBaseUrl()
	    			+ "app/" + StorageHelper.folderName
	    			+ "/user/" + authorizeInfo.getMelnevexNumericId()
	    			+ "/library";

	    	spice = new TokenLoader(url, StorageHelper.folderName, authorizeInfo.getAccessToken(), version);
		}
		else if(version == VERSION_3){
	    	String url = getBaseUrl()
	    			+ "app/" + AppConfig.getInstance().getDataFileName()
	    			+ "/user/" + authorizeInfo.getUserId()
	    			+ "/library";

	    	spice = new AuthorInfoLoader(url, authorizeInfo);
		}
		else{
			new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
		}
		
        return spice;
	}

	/**
	 * Fixed to the version 2 form, so authorizeInfo must supply a numeric id and an access token.
	 */
	public SpringAndroidSpiceRequest<AudioListResponse> getLibraryListDefaultRequest(final AuthorizeInfo authorizeInfo) {
    	String url = getBaseUrl()
    			+ "app/" + StorageHelper.folderName
    			+ "/user/" + authorizeInfo.getMelnevexNumericId()
    			+ "/library";
    	SpringAndroidSpiceRequest<AudioListResponse> spice = new TokenLoader(url, StorageHelper.folderName, authorizeInfo.getAccessToken(), VERSION_2);
        return spice;
	}

	/**
	 * Builds the loader for the user's plans.
	 */
	public SpringAndroidSpiceRequest<WidgetGroupListLoader> getPlansRequest(String appId, String userStringId) {
        String url;

        // Uses the string form of the user id, and no token is set on the loader.
        url = getBaseUrl()
                + "app/" + appId
                + "/user/" + userStringId
                + "/plans";

        WidgetGroupLoader spice = new WidgetGroupLoader(url);
        return spice;
    }

	/**
	 * The sync list travels with the folder name and no access token; the numeric user id goes
	 * straight into the path.
	 */
	public SpringAndroidSpiceRequest<ValueBooleanCore> syncLibraryRequest(int userId, List<AudioSyncItem> syncAudioIds){
		String url = getBaseUrl()
    			+ "app/" + StorageHelper.folderName
    			+ "/user/" + userId
    			+ "/sync";
		
		AudioRemoveRequest spice = new AudioRemoveRequest(url, StorageHelper.folderName, syncAudioIds);
		return spice;
	}
	
	/**
	 * Uses the session's numeric id; a guest session gives the default id.
	 */
	public SpringAndroidSpiceRequest<FeaturedListLoader> getChaptersFromService(final int audioBookId) {
		// Reads the current session at each call; the call chain needs a session with
		// AuthorizeInfo present.
		SpringAndroidSpiceRequest<FeaturedListLoader> request = AudioRequestFactory.getInstance().createAudioChaptersRequest(SessionManager.getInstance().getSession().getAuthorizeInfo().getMelnevexNumericId(), audioBookId);

		return request;
	}

	public SpringAndroidSpiceRequest<AudioFileListResponse> getDownloadFromService(final int audioBookId) {
		// Same session lookup as getChaptersFromService, here for the download file list.
		SpringAndroidSpiceRequest<AudioFileListResponse> request = AudioRequestFactory.getInstance().createAudioDownloadRequest(SessionManager.getInstance().getSession().getAuthorizeInfo().getMelnevexNumericId(), audioBookId);

		return request;
	}
}
