/*
 * Holds one client object for each backend area; all are built once in the constructor and handed
 * out by getters, so callers of one ApiServices share the same client instances. The URL passed in
 * is kept by ServiceEndpoint, and copy builds a new bundle with fresh clients from that same URL.
 * The payment client instead takes its base URL from the app's server configuration. The shop
 * context is a process-wide singleton that every bundle shares.
 */
package melnevex.lib.ookbeeme.service;

import java.net.URL;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.account.permission.PermissionApi;
import melnevex.lib.ookbeeme.service.account2.ApiEndpoints;
import melnevex.lib.ookbeeme.service.account2.ContentUrls;
import melnevex.lib.ookbeeme.service.audioapi.AudioLibraryApi;
import melnevex.lib.ookbeeme.service.audioapi.AudioWidgetApi;
import melnevex.lib.ookbeeme.service.auth.AuthServiceFactory;
import melnevex.lib.ookbeeme.service.subscription.SubscriptionApi;
import melnevex.lib.ookbeeme.service.catalogapi.MeClientCatalogAPIService;
import melnevex.lib.ookbeeme.service.payment2.PaymentChannelService;
import melnevex.lib.ookbeeme.service.devicetoken.DeviceTokenService;
import melnevex.lib.ookbeeme.service.libraryapi.ClientLibraryAPIService;
import melnevex.lib.ookbeeme.service.libraryapi.CollectionLibraryAPIService;
import melnevex.lib.ookbeeme.service.membership2.MembershipApi;
import melnevex.lib.ookbeeme.service.payment.PaymentRequestFactory;
import melnevex.lib.ookbeeme.service.payment.VendorPurchaseApi;
import melnevex.lib.ookbeeme.service.usereventlog.UsageEventLogService;
import melnevex.lib.ookbeeme.services.message.MeClientMessageAPIServices;
import melnevex.libv3.service.shop.ObServiceContext;

/**
 * Bundle of API clients under one base URL. Getter names do not always match field names. For
 * example, getAuthApi returns authServiceFactory.
 */
public class ApiServices extends ServiceEndpoint {
	private final static String CATALOG_API_PATH = "/catalogapi/";
	private final static String USER_API_PATH = "/userapi/";

	/**
	 * Returned by getAuthApi2, while authServiceFactory is what getAuthApi returns.
	 */
	private ApiEndpoints authApi;
	private AuthServiceFactory authServiceFactory;
	private SubscriptionApi subscriptionApi;
	private MeClientCatalogAPIService catalogApi;
	private AudioLibraryApi audioApi;
	private PaymentRequestFactory paymentApi;
	private MeClientMessageAPIServices messageApi;
	private ClientLibraryAPIService libraryApi;
	private CollectionLibraryAPIService collectionLibraryApi;
	private UsageEventLogService usageEventLogApi;
	private ContentUrls contentUrls;
	private AudioWidgetApi audioPlayerApi;
	private PaymentChannelService paymentChannelApi;
	private MembershipApi membershipApi;
	private DeviceTokenService deviceTokenApi;
	private VendorPurchaseApi purchaseApi;
	private PermissionApi permissionApi;

	/**
	 * Every client except the payment client is created with no arguments, so none of them
	 * receives this constructor's URL.
	 */
	public ApiServices(URL config) {
		super(config);
		authApi = new ApiEndpoints();
		authServiceFactory = new AuthServiceFactory();
		deviceTokenApi = new DeviceTokenService();
		paymentChannelApi = new PaymentChannelService();
		catalogApi = new MeClientCatalogAPIService();
		// Built with the base URL from AppConfig and an empty second argument, so it follows the
		// global server configuration rather than this bundle's URL.
		paymentApi = new PaymentRequestFactory(AppConfig.getInstance().getServerConfig().getBaseUrl(), "");
		audioApi = new AudioLibraryApi();
		audioPlayerApi = new AudioWidgetApi();
		messageApi = new MeClientMessageAPIServices();
		libraryApi = new ClientLibraryAPIService();
		collectionLibraryApi = new CollectionLibraryAPIService();
		subscriptionApi = new SubscriptionApi();
		usageEventLogApi = new UsageEventLogService();
		contentUrls = new ContentUrls();
		membershipApi = new MembershipApi();
		purchaseApi = new VendorPurchaseApi();
		permissionApi = new PermissionApi();
	}

	/**
	 * Returns a separate bundle whose clients are new objects, so state held inside one bundle's
	 * clients is not shared with the copy; only the URL reference is passed on.
	 */
	public ApiServices copy() {
		return new ApiServices(getUrl());
	}

	public AuthServiceFactory getAuthApi() {
		return authServiceFactory;
	}

	public SubscriptionApi getCartApi() {
		return subscriptionApi;
	}

	public AudioLibraryApi getAudioApi() {
		return audioApi;
	}

	public AudioWidgetApi getAudioPlayerApi() {
		return audioPlayerApi;
	}

	public MeClientCatalogAPIService getCatalogApi() {
		return catalogApi;
	}

	public CollectionLibraryAPIService getCollectionLibraryApi() {
		return collectionLibraryApi;
	}

	public ContentUrls getSettingsApi() {
		return contentUrls;
	}

	public ClientLibraryAPIService getLibraryApi() {
		return libraryApi;
	}

	public UsageEventLogService getAccountApi() {
		return usageEventLogApi;
	}

	public MeClientMessageAPIServices getMessageApi() {
		return messageApi;
	}

	public PaymentRequestFactory getPaymentApi() {
		return paymentApi;
	}

	public DeviceTokenService getDeviceTokenApi() {
		return deviceTokenApi;
	}

	public ApiEndpoints getAuthApi2() {
		return authApi;
	}

	public MembershipApi getNotificationApi() {
		return membershipApi;
	}

	public PaymentChannelService getPaymentChannelApi() {
		return paymentChannelApi;
	}

	public VendorPurchaseApi getPurchaseApi() {
		return purchaseApi;
	}

	public PermissionApi getPermissionApi() {
		return permissionApi;
	}

	/**
	 * The shop service context, which also builds the item URL requests.
	 */
	public ObServiceContext getItemService() {
		// Not owned by this bundle: the same singleton is returned from every ApiServices and
		// every copy.
		return ObServiceContext.getInstance();
	}
}
