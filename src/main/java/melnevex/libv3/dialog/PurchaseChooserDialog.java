/*
 * Builds a payment-method chooser for one package. It lists a Google Play row, an optional credit
 * card row and one row for each payment channel of a channel item, and each row shows its price
 * and icon. A click logs checkout analytics and passes the choice to a PurchaseChooserListener, as
 * a subscribe call for an active promotion or as a purchase call; other channel rows show a toast
 * instead. The checkoutStarted flag links the click handler and the dismiss listener, which closes
 * a FreemiumViewerMainView host when the dialog is dismissed while the flag is false.
 */
package melnevex.libv3.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.FacebookEventLogger;
import melnevex.lib.analytic.event.InsiderTracker;
import melnevex.lib.app.AppConfig;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.catalogapi.BannerPromotionInfo;
import melnevex.lib.ookbeeme.service.catalogapi.PriceStoreInfo;
import melnevex.lib.ookbeeme.service.payment.NewPurchasableItemInfo;
import melnevex.lib.ookbeeme.service.payment.PaymentChannel;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.log.WebLog;
import melnevex.libv3.ui.reader.FreemiumViewerMainView;

public class PurchaseChooserDialog {

	private static final String CREDIT_CARD_NAME = "CreditCard";
	private static final String GOOGLE_PLAY_NAME = "Google Play";

	private PurchaseChooserListener listener;
	private Activity activity;
	private BannerPromotionInfo promotion;
	private PriceStoreInfo priceStore;
	/**
	 * Read by the dismiss listener. It is only true between a click and that dismissal, and only
	 * when the host is not a FreemiumViewerMainView.
	 */
	private boolean checkoutStarted;

	public PurchaseChooserDialog(Activity activity, BannerPromotionInfo promotion, PriceStoreInfo priceStore) {
		this.promotion = promotion;
		this.priceStore = priceStore;
		this.activity = activity;
		this.checkoutStarted = false;
	}

	private String getCurrencyLabel() {
		// Reads the constructor's priceStore field, not the showChooser parameter of the same
		// name, and falls back to a fixed placeholder label when that field is null.
		return (priceStore != null) ? priceStore.getPriceCurrency() : "UN KNOW";
	}

	/**
	 * Returns true as soon as two neighbouring items differ in price. For prices 99, 99 and 120,
	 * the loop finds the difference at i = 1. A single item is compared with itself and gives
	 * false.
	 */
	private boolean hasDifferentPrices(final ArrayList<NewPurchasableItemInfo> items) {
		int size = items.size();
		boolean differentPrices = false;
		for (int i = 0; i < size; i++) {
			// Clamps the neighbour index so the last item is compared with itself instead of
			// running past the end of the list.
			int next = (i + 1 >= size) ? size - 1 : (i + 1);
			NewPurchasableItemInfo current = items.get(i);
			NewPurchasableItemInfo nextItem = items.get(next);
			if (current.getPrice() != nextItem.getPrice()) {
				differentPrices = true;
				break;
			}
		}
		return differentPrices;
	}

	/**
	 * A promotion matches only while it is active and its package id equals the given id; id must
	 * be non-null whenever a promotion is set.
	 */
	private boolean isPromotionFor(final String id) {
		if (promotion == null) return false;
		return promotion.isPromoActive() && id.equals(promotion.getPackageId());
	}

	private void notifyPurchase(String skuId, boolean packageOffer, String packageId, String price, String currencyLabel, String paymentCode) {
		if (listener != null) {
			listener.onPurchase(skuId, packageOffer, packageId, price, currencyLabel, paymentCode);
		}
	}

	private void notifySubscribe(String skuId, String packageId, String price, String currencyLabel) {
		if (listener != null) {
			listener.onSubscribe(skuId, packageId, price, currencyLabel);
		}
	}

	private void setPriceText(boolean differentPrices, TextView priceText, NewPurchasableItemInfo creditCartItem,
		double priceAmount, String priceCurrency, boolean subscribeMode) {
		// With a zero amount or a null item, the price view is left as inflated. Otherwise it is
		// made visible with one of two labels.
		if (priceAmount != 0 && creditCartItem != null) {
			priceText.setVisibility(View.GONE);
			String currencyLabel = creditCartItem.getPriceCurrency();
			String priceLabel = String.valueOf(creditCartItem.getPrice());
			priceText.setVisibility(View.VISIBLE);
			// Subscribe mode shows the store amount and currency, for example 99.0 followed by the
			// store currency; other rows show the item's own price and currency.
			if (subscribeMode) {
				priceText.setText(priceAmount + " " + priceCurrency);
			}
			else {
				priceText.setText(priceLabel + " " + currencyLabel);
			}
		}
	}

	private void showText(TextView descText, String description) {
		descText.setVisibility(View.VISIBLE);
		descText.setText(description);
	}

	/**
	 * Only the listener set at click time gets notified; with none set, a click still logs
	 * analytics, and the host reader may close.
	 */
	public void setListener(PurchaseChooserListener listener) {
		this.listener = listener;
	}

	/**
	 * The priceStore parameter must be non-null, because the Google Play row and every click on it
	 * read its price.
	 */
	public void showChooser(final String packageId, final String promoCode, final PriceStoreInfo priceStore, final NewPurchasableItemInfo creditCartItem,
		final NewPurchasableItemInfo channelItem) {
		final ArrayList<NewPurchasableItemInfo> items = new ArrayList<NewPurchasableItemInfo>();
		NewPurchasableItemInfo googlePlayItem = new WebLog(GOOGLE_PLAY_NAME);
		{
			// The store price goes through a string and a double and is then cast to int, so 99.99
			// becomes 99 for the price comparison.
			googlePlayItem.setPrice((int) Double.parseDouble(String.valueOf(priceStore.getPrice())));
			items.add(googlePlayItem);
		}
		if (creditCartItem != null) {
			creditCartItem.setPaymentName(CREDIT_CARD_NAME);
			items.add(creditCartItem);
		}
		if (channelItem != null) {
			List<PaymentChannel> paymentChannelsList = channelItem.getPaymentChannelsList();
			if (paymentChannelsList != null) {
				// Each channel row keeps its index i, which getView later uses to look up that
				// channel's image URL.
				for (int i = 0; i < paymentChannelsList.size(); i++) {
					NewPurchasableItemInfo purchase = new WebLog();
					purchase.addOnPaymentChannel(channelItem, paymentChannelsList.get(i).getName(), i);
					items.add(purchase);
				}
			}
		}

		final boolean differentPrices = hasDifferentPrices(items);

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(melnevex.libv3.ResourceIds.LayoutIds.purchase_chooser_dialog, null);
		TextView topic = (TextView) layout.findViewById(melnevex.libv3.ResourceIds.ViewIds.topic_text);
		topic.setText(activity.getResources().getString(melnevex.libv3.ResourceIds.StringIds.choose_payment_title));

		ListView listView = (ListView) layout.findViewById(melnevex.libv3.ResourceIds.ViewIds.payment_list);

		// The adapter is given resource 0 and overrides getItem, getCount and getView, so rows
		// come straight from the captured items list.
		ListAdapter adapter = new ArrayAdapter<NewPurchasableItemInfo>(activity, 0) {

			@Override
			public NewPurchasableItemInfo getItem(int position) {
				return items.get(position);
			}

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A new row is inflated on every call and convertView is not reused.
				View row = inflater.inflate(ResourceIds.LayoutIds.payment_type_row, null);
				TextView paymentTypeName = (TextView) row.findViewById(ResourceIds.ViewIds.payment_type_name);
				TextView descText = (TextView) row.findViewById(ResourceIds.ViewIds.desc_text);
				TextView priceText = (TextView) row.findViewById(ResourceIds.ViewIds.price_text);
				ImageView paymentIcon = (ImageView) row.findViewById(ResourceIds.ViewIds.payment_icon);

				NewPurchasableItemInfo item = items.get(position);
				List<PaymentChannel> paymentChannelsList = item.getPaymentChannelsList();

				String paymentName = item.getPaymentName();
				paymentTypeName.setText(paymentName);
				// The row kind is chosen by payment name; any name other than the two constants is
				// treated as a payment channel row.
				if (paymentName.equals(GOOGLE_PLAY_NAME)) {
					paymentIcon.setImageResource(ResourceIds.DrawableIds.ic_google_play);
					// The Google Play row passes creditCartItem, so its store price appears only
					// when a credit card item exists.
					setPriceText(differentPrices, priceText, creditCartItem, priceStore.getPrice(), priceStore.getPriceCurrency(), true);
					if (isPromotionFor(packageId)) {
						showText(descText, promotion.getPromotionText());
					}
					else {
						descText.setVisibility(View.GONE);
					}
				}
				else if (paymentName.equals(CREDIT_CARD_NAME)) {
					paymentIcon.setImageResource(ResourceIds.DrawableIds.ic_credit_card);
					setPriceText(differentPrices, priceText, creditCartItem, priceStore.getPrice(), priceStore.getPriceCurrency(), false);
					descText.setVisibility(View.GONE);
				}
				else {
					// getPaymentChannelsList must be non-null for channel rows, since the stored
					// index is looked up in it.
					String channelImageUrl = paymentChannelsList.get(item.getChannelIndex()).getImageUrl();
					setPriceText(differentPrices, priceText, channelItem, priceStore.getPrice(), priceStore.getPriceCurrency(), false);
					if (!TextUtils.isEmpty(channelImageUrl)) {
						// The icon is loaded only for a non-empty URL; otherwise the row keeps the
						// layout's default image.
						Glide.with(activity).load(channelImageUrl).into(paymentIcon);
					}
					descText.setVisibility(View.GONE);
				}

				return row;
			}
		};

		listView.setAdapter(adapter);

		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout).create();
		dialog.show();
		// Attached after show, this listener runs on every later dismissal, including ones from
		// the click handler.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (activity instanceof FreemiumViewerMainView && !checkoutStarted) {
					FreemiumViewerMainView reader = (FreemiumViewerMainView) activity;
					reader.closeViewer();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("buy-package-subscribe", "checkout", packageId, activity);
				// Outside a reader the flag is set and the dialog is dismissed at once. In a
				// reader the dialog stays open and the flag is reset, so a later dismissal closes
				// the viewer.
				checkoutStarted = true;
				if (!(activity instanceof FreemiumViewerMainView)) {
					dialog.dismiss();
				}
				else
					checkoutStarted = false;
				// Resolved through the overridden getItem, so it is the same object the row was
				// built from.
				NewPurchasableItemInfo item = (NewPurchasableItemInfo) parent.getItemAtPosition(position);
				if (item != null) {
					String paymentName = item.getPaymentName();
					// A row counts as the current promotion when the promotion applies to this
					// package and the row's payment name equals the promotion's mobile product
					// description.
					boolean isCurrentPromotion = isPromotionFor(packageId) && paymentName.equals(promotion.getDesctiption().getMobile().getProductDescription());
					if (paymentName.equals(GOOGLE_PLAY_NAME) || isCurrentPromotion) {
						String price = String.valueOf(priceStore.getPrice());
						FacebookEventLogger.getInstance().logCheckout(activity, StorageHelper.magazinePath, "Subscription", packageId, getCurrencyLabel(),
							priceStore.getPrice());
						InsiderTracker.getInstance().trackTag(activity, "checkout");
						if (isCurrentPromotion) {
							// The promotion path subscribes with the promotion's own SKU and
							// package id instead of this dialog's package id.
							notifySubscribe(promotion.getSku(), promotion.getPackageId(), price, getCurrencyLabel());
						}
						else {
							// Here promoCode is passed in the listener's packageId slot, and
							// packageOffer is true.
							notifyPurchase(packageId, true, promoCode, price, getCurrencyLabel(), item.getPurchaseCode());
						}
					}
					else {
						if (item.getPaymentName().equals(CREDIT_CARD_NAME)) {
							FacebookEventLogger.getInstance().logCheckout(activity, StorageHelper.magazinePath, "Subscription", packageId,
								getCurrencyLabel(), item.getPrice());
							InsiderTracker.getInstance().trackTag(activity, "checkout");
							// Credit card purchases send an empty promo code, packageOffer false
							// and the item's own price.
							notifyPurchase(packageId, false, "", String.valueOf(item.getPrice()), getCurrencyLabel(), item.getPurchaseCode());
						}
						else {
							// Payment channel rows only show a toast and never notify the
							// listener.
							Toast.makeText(activity, "Wait for smart payment", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	public interface PurchaseChooserListener {
		public void onSubscribe(String promotionSku, String packageId, String priceString, String currencyLabel);

		public void onPurchase(String skuId, boolean promotionOffer, String packageId, String priceString, String currencyLabel, String paymentCode);
	}
}
