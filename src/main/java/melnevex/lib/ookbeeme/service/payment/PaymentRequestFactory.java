/*
 * Builds RoboSpice requests for the payment endpoints. Each builder joins a base URL with path
 * segments and wraps the result in the matching task class. Most builders take their base from
 * getKey; getPaymentPurchasableItemsRequest uses ServiceUrls.getOmiseUrl, and
 * getDevPurchasableItemsRequest uses a fixed development host. The constructor passes its IDs to
 * CompositeKey, but every builder still takes vendorId as an argument.
 */
package melnevex.lib.ookbeeme.service.payment;

import melnevex.lib.app.AppConfig;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.CompositeKey;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

public class PaymentRequestFactory extends CompositeKey {
	
	/**
	 * Product-code constants kept for callers; none is read inside this class. Each *_CODE
	 * constant holds the same string as its counterpart, for example PREM_1M_CODE and PREM_1M.
	 */
	public final static String PREM_1M = "prem.1m";
	public final static String FULL_1M = "full.1m";
	public final static String BACK_1M = "back.1m";
	public final static String PREM_1Y = "prem.1y";
	public final static String FULL_1Y = "full.1y";
	public final static String BACK_1Y = "back.1y";
	public final static String AIS_DC_PREM_1M_AR = "me-ais.dc.prem.1m.ar";
	public final static String AIS_DC_PREM_1W_AR = "me-ais.dc.prem.1w.ar";
	public final static String AIS_DC_FULL_1M_AR = "me-ais.dc.full.1m.ar";
	public final static String AIS_DC_FULL_1W_AR = "me-ais.dc.full.1w.ar";
	public final static String AIS_DC_BACK_1M_AR = "me-ais.dc.back.1m.ar";
	public final static String AIS_DC_BACK_1W_AR = "me-ais.dc.back.1w.ar";
	public final static String PREM_1M_CODE = "prem.1m";
	public final static String PREM_1W = "prem.1w";
	public final static String FULL_1M_CODE = "full.1m";
	public final static String FULL_1W = "full.1w";
	public final static String BACK_1M_CODE = "back.1m";
	public final static String BACK_1W = "back.1w";
	
	public static final String ME = "me";
	private static final String USER_PATH = "user";
	private static final String VENDOR_PATH = "vendor";
	private static final String APP_PATH = "app";
	private static final String PAYMENT_PATH = "payment";
	private static final String PRODUCT_PATH = "product";
	private static final String PURCHASABLE_ITEM_DEFAULT_PATH = "purchasableitem/default";
	private static final String REQUEST_REGISTERED_CREDIT_CARD_PATH = "requestRegisteredCreditCard";
	private static final String CREDIT_CARD_PATH = "creditCard";
	private static final String SAMSUNG_ID_PATH = "samsungId";
	private static final String PURCHASE_PATH = "purchase";
	private static final String PURCHASABLE_ITEMS_DEFAULT_PATH = "purchasableItems/default";

	public PaymentRequestFactory(String vendorId, String appId) {
		super(vendorId, appId);
	}

	/**
	 * Base URL for every builder except the Omise and development ones. It is read again on each
	 * call, so a change in ServiceUrls affects requests built afterwards. It is joined to the path
	 * with no separator, so it must end in '/'.
	 */
	@Override
	protected String getKey() {
		return ServiceUrls.getPayment2c2pUrl();
	}

	/**
	 * The path has no vendor/ prefix; vendorId follows the base directly. Example: v1, a1, s1, u1
	 * and TH give base +
	 * "v1/app/a1/country/TH/creditCard/samsungId/s1/user/u1/requestRegisteredCreditCard". A null
	 * argument becomes the text "null" through concatenation.
	 */
	public SpringAndroidSpiceRequest<CreditCardResultRequest> getRegisteredCreditCardRequest(String vendorId, String appId,
			String samsungId, String userId, String countryCode) {
		String url = getKey() + vendorId + "/" + APP_PATH + "/" + appId + "/country/" + countryCode + "/" + CREDIT_CARD_PATH + "/"
				+ SAMSUNG_ID_PATH + "/" + samsungId + "/" + USER_PATH + "/" + userId + "/"
				+ REQUEST_REGISTERED_CREDIT_CARD_PATH;
		return new CreditCardTask(url);
	}

	/**
	 * There is no appId parameter; the app segment comes from AppConfig's data file name. Example:
	 * v1, p1 and c1 give base +
	 * "vendor/v1/app/<dataFileName>/product/p1/paymentchannel/c1/purchasableitem/default".
	 */
	public SpringAndroidSpiceRequest<PriceInfoRequest> getPaymentChannelItemRequest(String vendorId, String productCode,
			String channelCode) {
		String url = getKey() + VENDOR_PATH + "/" + vendorId + "/" + APP_PATH + "/"
				+ AppConfig.getInstance().getDataFileName() + "/" + PRODUCT_PATH + "/" + productCode + "/paymentchannel/" + channelCode + "/"
				+ PURCHASABLE_ITEM_DEFAULT_PATH;
		return new PriceInfoTask(url);
	}
	
	/**
	 * Same shape as getPurchasableItemsRequest, but built on the Omise base with "payment/"
	 * inserted before "vendor/".
	 */
	public SpringAndroidSpiceRequest<PurchasableItemsRequest> getPaymentPurchasableItemsRequest(String vendorId, String appId){
		String url =ServiceUrls.getOmiseUrl()  + PAYMENT_PATH + "/" + VENDOR_PATH + "/"
				+ vendorId + "/" + APP_PATH + "/" + appId + "/purchasableItems";
		return new PurchasableItemsTask(url);
	}
	
	/**
	 * A null countryCode drops the country segment. Any other value, including "", inserts it. For
	 * example, "TH" gives ".../app/a1/country/TH/product/p1/purchasableitem/default", while ""
	 * gives ".../country//product/...".
	 */
	public SpringAndroidSpiceRequest<PriceInfoRequest> getProductItemRequest(String vendorId, String productCode, String appId, String countryCode){
		String url;
		
		if(countryCode == null)
			url = getKey() + VENDOR_PATH + "/" + vendorId + "/" + APP_PATH + "/"
				+ appId + "/" + PRODUCT_PATH + "/" + productCode + "/" + PURCHASABLE_ITEM_DEFAULT_PATH;
		else
			url = getKey() + VENDOR_PATH + "/" + vendorId + "/" + APP_PATH + "/" + appId + "/country/" + countryCode + "/" + PRODUCT_PATH + "/"
				+ productCode + "/" + PURCHASABLE_ITEM_DEFAULT_PATH;
		
		return new PriceInfoTask(url);
	}
	
	/**
	 * Follows the same country rule as getProductItemRequest but targets purchasableItems/default.
	 * It returns the otp package's PurchasableItemsRequest, which is a different class from this
	 * package's class of the same name.
	 */
	public SpringAndroidSpiceRequest<melnevex.lib.ookbeeme.service.payment.otp.PurchasableItemsResult> getPurchasableItemsDefaultRequest(String vendorId, String appId, String countryCode){
		String url;
		
		if(countryCode == null)
			url = getKey() + VENDOR_PATH + "/" + vendorId + "/" + APP_PATH + "/"
					+ appId + "/" + PURCHASABLE_ITEMS_DEFAULT_PATH;
		else
			url = getKey() + VENDOR_PATH + "/" + vendorId + "/" + APP_PATH + "/" + appId + "/country/" + countryCode + "/" + PURCHASABLE_ITEMS_DEFAULT_PATH;
		
		return new melnevex.lib.ookbeeme.service.payment.otp.PurchasableItemsRequest(url);
	}

	/**
	 * PurchasableItemsTask deserializes the reply into PurchasableItemsRequest, whose items are
	 * NewPurchasableItemInfo entries.
	 */
	public SpringAndroidSpiceRequest<PurchasableItemsRequest> getPurchasableItemsRequest(String vendorId, String appId) {
		String url = getKey() + VENDOR_PATH + "/" + vendorId + "/" + APP_PATH + "/" + appId
				+ "/purchasableItems";
		return new PurchasableItemsTask(url);
	}
	
	/**
	 * Uses a fixed development host instead of a configured base; the path matches
	 * getPurchasableItemsRequest.
	 */
	public SpringAndroidSpiceRequest<PurchasableItemsRequest> getDevPurchasableItemsRequest(String vendorId, String appId) {
		String url = "http://payment-dev.example/" + VENDOR_PATH + "/" + vendorId + "/" + APP_PATH + "/" + appId
				+ "/purchasableItems";
		return new PurchasableItemsTask(url);
	}
}
