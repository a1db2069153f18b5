/*
 * Purchasable item from a purchasable-items listing. It combines JSON-bound values (price, product
 * code, payment channels and so on) with local state that has no @JsonProperty name: a display
 * name, a channel index and a time stamp. addOnPaymentChannel copies the JSON-bound values from
 * another instance and tags the copy with a name and a channel index. getTimeStamp and
 * getTitleHeader replace empty values with fixed defaults and store them, so the first read can
 * change the object.
 */
package melnevex.lib.ookbeeme.service.payment;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import melnevex.lib.data.interfaces.HelpShiftDebug;

public class NewPurchasableItemInfo implements HelpShiftDebug {
	@JsonProperty("channels")
	private List<PaymentChannel> mPaymentChannelsList;
	@JsonProperty("description")
	private String description;
	@JsonProperty("isAutoRecurring")
	private boolean isAutoRecurring;
	@JsonProperty("paymentUrl")
	private String paymentUrl;
	@JsonProperty("purchaseCode")
	private String purchaseCode;
	@JsonProperty("price")
	private double price;
	@JsonProperty("priceCurrency")
	private String priceCurrency;
	@JsonProperty("productCode")
	private String productCode;
	@JsonProperty("subscriptionLength")
	private int subscriptionLength;
	
	/**
	 * Starts empty, so getTimeStamp falls back to its default until setTimeStamp stores a
	 * non-empty value.
	 */
	private String timeStamp = "";
	
	private String mName = "";
	/**
	 * The initial value of -1 stays until addOnPaymentChannel or setChannelIndex assigns an index.
	 */
	private int mChannelIndex = -1;
	
	public NewPurchasableItemInfo() {
		super();
	}
	
	/**
	 * Copies all nine JSON-bound values from other, which must not be null, and takes the name and
	 * index from the arguments; timeStamp is not copied. The channel list is assigned by
	 * reference, so both objects share the same list and a change made through one is seen through
	 * the other.
	 */
	public void addOnPaymentChannel(NewPurchasableItemInfo other, String name, int channelIndex) {
		price = other.getPrice();
		productCode = other.getProductCode();
		priceCurrency = other.getPriceCurrency();
		isAutoRecurring = other.isAutoRecurring();
		paymentUrl = other.getPaymentUrl();
		description = other.getDescription();
		purchaseCode = other.getPurchaseCode();
		subscriptionLength = other.getSubscriptionLength();
		mName = name;
		mChannelIndex = channelIndex;
		mPaymentChannelsList = other.getPaymentChannelsList();
	}
	
	public int getChannelIndex() {
		return mChannelIndex;
	}
	
	public String getDescription() {
		return description;
	}
	
	public List<PaymentChannel> getPaymentChannelsList() {
		return mPaymentChannelsList;
	}
	
	public String getPaymentName() {
		return mName;
	}
	
	public String getPaymentUrl() {
		return paymentUrl;
	}
	
	public double getPrice() {
		return price;
	}
	
	public String getPriceCurrency() {
		return priceCurrency;
	}
	
	public String getProductCode() {
		return productCode;
	}
	
	public String getPurchaseCode() {
		return purchaseCode;
	}
	
	public int getSubscriptionLength() {
		return subscriptionLength;
	}
	
	/**
	 * A null or empty time stamp is replaced by a fixed UTC constant and stored, so later calls
	 * return that constant without checking again.
	 */
	public String getTimeStamp() {
		if (TextUtils.isEmpty(timeStamp))
			timeStamp = "2010-03-01T00:00:00Z";
		
		return timeStamp;
	}
	
	@Override
	public String getTitleHeader() {
		// Same lazy default as getTimeStamp: a null or empty name is overwritten with a fixed
		// placeholder, so getPaymentName returns the placeholder from then on.
		if (TextUtils.isEmpty(mName))
			mName = "Unknows";
		
		return mName;
	}
	
	public boolean isAutoRecurring() {
		return isAutoRecurring;
	}
	
	public void setChannelIndex(int index) {
		mChannelIndex = index;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setIsAutoRecurring(boolean is) {
		isAutoRecurring = is;
	}
	
	public void setPaymentName(String name) {
		mName = name;
	}
	
	public void setPaymentUrl(String url) {
		paymentUrl = url;
	}
	
	public void setPrice(double price) {
		this.price = price;
	}
	
	public void setPriceCurrency(String currency) {
		priceCurrency = currency;
	}
	
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	
	public void setPurchaseCode(String code) {
		purchaseCode = code;
	}
	
	public void setSubscriptionLength(int length) {
		subscriptionLength = length;
	}
	
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	/**
	 * Sets only the name. The JSON-bound fields keep Java defaults (null, 0, false), the time
	 * stamp stays empty and the channel index stays -1.
	 */
	public NewPurchasableItemInfo(String name) {
		mName = name;
	}
}
