/*
 * Shows a store price inside an inflated price layout. setPriceStoreInfo formats the item's price,
 * takes the lower of it and a purchasable price looked up in the given map, writes price, currency
 * and period, then flips the ViewSwitcher to its next child. The same call fills a struck-through
 * reference price with a discount percentage and recolors the divider and price texts by
 * subscription group. findPurchasablePrice reports a missing map through the listener stored by
 * setOnErrorCallback, so that listener must be set before setPriceStoreInfo to receive it.
 */
package melnevex.libv3.buffet.itemview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Map;

import melnevex.lib.ookbeeme.service.catalogapi.PriceStoreInfo;
import melnevex.lib.ookbeeme.service.payment.NewPurchasableItemInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.library.action.PriceUpdateListener;

public class PriceIItemView extends LinearLayout
{

	private LinearLayout	container;
	private ImageView		promoIcon;
	private LinearLayout	promoLayout;
	private TextView		originalPriceView;
	private TextView		discountView;
	private TextView		priceView;
	private TextView		currencyView;
	private TextView		periodView;
	private View			dividerView;

	private ViewSwitcher	switcher;
	private TextView		labelView;

	private Dialog			dialog;
	private PriceStoreInfo	storeInfo;

	/**
	 * Fallback returned by findPurchasablePrice when the map has no entry for the product;
	 * whenever it is the larger value, min yields the store price, e.g. min(999999999, 49.0) =
	 * 49.0.
	 */
	private int				defaultPrice		= 999999999;

	/**
	 * Used for prices with a non-zero fraction, e.g. 1234.5 becomes "1,234.50" with the default
	 * locale's separators; integerFormat is used when the fraction is zero.
	 */
	private DecimalFormat	decimalFormat		= new DecimalFormat("#,###.00", DecimalFormatSymbols.getInstance());
	private DecimalFormat	integerFormat		= new DecimalFormat("#,###", DecimalFormatSymbols.getInstance());

	private PriceUpdateListener	errorCallback;


	/**
	 * Set only when setPriceStoreInfo fills the price texts (switcher on its first child); null
	 * until then.
	 */
	private String			formattedPrice;

	public String getFormattedPrice()
	{
		return formattedPrice;
	}

	/**
	 * Each constructor inflates the price layout and adds it as a child before initViews runs,
	 * because findViewById only searches this view's descendants.
	 */
	public PriceIItemView(Context context)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(ResourceIds.LayoutIds.price_item, null);
		addView(v);

		initViews();

	}

	public PriceIItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(ResourceIds.LayoutIds.price_item, null);
		addView(v);

		initViews();
	}

	public PriceIItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(ResourceIds.LayoutIds.price_item, null);
		addView(v);

		initViews();
	}

	public void showNextView()
	{
		switcher.showNext();
	}

	public View getContainer()
	{
		return container;
	}

	private void initViews()
	{
		container = (LinearLayout) findViewById(ResourceIds.ViewIds.price_container);
		promoIcon = (ImageView) findViewById(ResourceIds.ViewIds.promo_icon);
		promoLayout = (LinearLayout) findViewById(ResourceIds.ViewIds.promo_layout);
		originalPriceView = (TextView) findViewById(ResourceIds.ViewIds.original_price_text);
		discountView = (TextView) findViewById(ResourceIds.ViewIds.discount_text);
		priceView = (TextView) findViewById(ResourceIds.ViewIds.price_text);
		currencyView = (TextView) findViewById(ResourceIds.ViewIds.currency_text);
		periodView = (TextView) findViewById(ResourceIds.ViewIds.period_text);
		dividerView = findViewById(ResourceIds.ViewIds.divider);

		switcher = (ViewSwitcher) findViewById(ResourceIds.ViewIds.price_switcher);

		labelView = (TextView) findViewById(ResourceIds.ViewIds.label_text);

		// The spinner is looked up inside the switcher, and its drawable must be an
		// AnimationDrawable for the cast to succeed; the start is posted so it runs after
		// construction returns.
		ImageView spinner = (ImageView) switcher.findViewById(ResourceIds.ViewIds.loading_spinner);
		final AnimationDrawable spinnerAnimation = (AnimationDrawable) spinner.getDrawable();

		spinner.post(new Runnable()
		{
			@Override
			public void run()
			{
				spinnerAnimation.start();
			}
		});

	}


	public void setOnErrorCallback(
			PriceUpdateListener lis)
	{
		this.errorCallback = lis;
	}

	/**
	 * item and group must be non-null, and price too while the switcher shows its first child; a
	 * group string not listed below leaves promo visibility and colors as they were.
	 */
	public void setPriceStoreInfo(
			PriceStoreInfo item, String group, String period,
			Map<String, Map<String, NewPurchasableItemInfo>> price)
	{
		this.storeInfo = item;

		// Price texts are written and the switcher advanced only while its first child is showing,
		// so after the first call, later calls leave the displayed price unchanged and refresh
		// only the discount line and colors.
		if (switcher.getCurrentView() == switcher.getChildAt(0))
		{
			String nowPrice = "";

			String beforePrice = "" + item.getPrice();

			// The format follows the price's string form: 99.5 prints as "99.5", fraction 5 > 0,
			// so decimalFormat gives "99.50"; 99.0 prints as "99.0", fraction 0, so integerFormat
			// gives "99".
			if (beforePrice.contains("."))
			{
				int price_decimal = Integer
						.parseInt(beforePrice.substring(beforePrice.indexOf(".") + 1));

				if (price_decimal > 0)
				{
					formattedPrice = "" + decimalFormat.format(item.getPrice());
					// A missing payment map makes findPurchasablePrice return -1, which always
					// wins the min and becomes "N/A" below.
					nowPrice = "" + decimalFormat.format(min(findPurchasablePrice(storeInfo, price.get("2c2p_payment")), item.getPrice()));

				}
				else
				{
					formattedPrice = "" + integerFormat.format(item.getPrice());
					nowPrice = "" + integerFormat.format(min(findPurchasablePrice(storeInfo, price.get("2c2p_payment")), item.getPrice()));
				}
			}
			else
			{
				formattedPrice = "" + integerFormat.format(item.getPrice());
				nowPrice = "" + integerFormat.format(min(findPurchasablePrice(storeInfo, price.get("2c2p_payment")), item.getPrice()));
			}

			// This matches -1 as written by either format: "-1" from integerFormat, or the
			// decimalFormat form such as "-1.00".
			nowPrice = (nowPrice.equals("-1") || nowPrice.equals(decimalFormat.format(-1))) ? "N/A" : nowPrice;

			priceView.setText(nowPrice);
			currencyView.setText(item.getPriceCurrency());
			periodView.setText("/" + period);

			showNextView();

		}

		// Reference price shown struck through: price / 10 * 12
		double discount = item.getPrice() / 10.0 * 12.0;
		// Keeps the divisor non-zero: a price of 0 gives a divisor of 1, a gap of 1 and thus 100%.
		if (discount == 0)
		{
			discount = 1;
		}
		String discountPrice = decimalFormat.format(item.getPrice() / 10.0 * 12.0);
		double background = discount - item.getPrice();

		// The percentage is the gap as a share of the reference price: price 100 gives reference
		// 120, gap 20 and 20 * 100 / 120 = 16.67, shown as 17; for any positive price the ratio is
		// 0.2 / 1.2.
		double percent = (background * 100) / (discount);


		discountView.setText(getResources().getString(ResourceIds.StringIds.discount_label) + " " + integerFormat.format(percent) + "%");
		originalPriceView.setText(discountPrice + " " + item.getPriceCurrency());
		originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		// Premium and full-access groups hide the promo block and recolor divider, price, currency
		// and period; back groups show the promo block and icon without recoloring.
		if (group.equals("prem.1y")
				|| group.equals("prem.1m"))
		{
			promoLayout.setVisibility(View.INVISIBLE);

			dividerView.setBackgroundColor(getResources().getColor(ResourceIds.ColorIds.premium));
			priceView.setTextColor(getResources().getColor(ResourceIds.ColorIds.premium));
			currencyView.setTextColor(getResources().getColor(ResourceIds.ColorIds.premium));
			periodView.setTextColor(getResources().getColor(ResourceIds.ColorIds.premium));
		}
		else if (group.equals("full.1y")
				|| group.equals("full.1m"))
		{
			promoLayout.setVisibility(View.INVISIBLE);

			dividerView.setBackgroundColor(getResources().getColor(ResourceIds.ColorIds.full_access));
			priceView.setTextColor(getResources().getColor(ResourceIds.ColorIds.full_access));
			currencyView.setTextColor(getResources().getColor(ResourceIds.ColorIds.full_access));
			periodView.setTextColor(getResources().getColor(ResourceIds.ColorIds.full_access));
		}
		else if (group.equals("back.1y")
				|| group.equals("back.1m"))
		{
			promoLayout.setVisibility(View.VISIBLE);
			promoIcon.setVisibility(View.VISIBLE);


		}
		else if (group.equals("dsny.1y")
				|| group.equals("dsny.1m")
				|| group.equals("dsny-topf.1m")
				|| group.equals("dsny-topf.1y")
				|| group.equals("dsny-topp.1m")
				|| group.equals("dsny-topp.1y"))
		{
			// Disney groups recolor without touching promo visibility; the -full and -prem
			// variants below also recolor the label and share the same colors.
			dividerView.setBackgroundColor(getResources().getColor(ResourceIds.ColorIds.disney));
			priceView.setTextColor(getResources().getColor(ResourceIds.ColorIds.disney));
			currencyView.setTextColor(getResources().getColor(ResourceIds.ColorIds.disney));
			periodView.setTextColor(getResources().getColor(ResourceIds.ColorIds.disney));

		}
		else if (group.equals("dsny-full.1y")
				|| group.equals("dsny-full.1m"))
		{

			dividerView.setBackgroundColor(getResources().getColor(ResourceIds.ColorIds.disney_full));
			labelView.setTextColor(getResources().getColor(ResourceIds.ColorIds.disney));

			priceView.setTextColor(getResources().getColor(ResourceIds.ColorIds.disney_full));
			currencyView.setTextColor(getResources().getColor(ResourceIds.ColorIds.disney_full));
			periodView.setTextColor(getResources().getColor(ResourceIds.ColorIds.disney_full));
		}
		else if (group.equals("dsny-prem.1y")
				|| group.equals("dsny-prem.1m"))
		{


			dividerView.setBackgroundColor(getResources().getColor(ResourceIds.ColorIds.disney_full));
			labelView.setTextColor(getResources().getColor(ResourceIds.ColorIds.disney));

			priceView.setTextColor(getResources().getColor(ResourceIds.ColorIds.disney_full));
			currencyView.setTextColor(getResources().getColor(ResourceIds.ColorIds.disney_full));
			periodView.setTextColor(getResources().getColor(ResourceIds.ColorIds.disney_full));
		}

	}

	private double min(double v1, double v2)
	{
		return v1 < v2 ? v1 : v2;
	}


	/**
	 * Looks up the product id, or the empty-string key when the id is null, and returns
	 * defaultPrice when no entry matches; a null map notifies errorCallback, if set, and returns
	 * -1.
	 */
	private double findPurchasablePrice(
			PriceStoreInfo storeInfo, Map<String, NewPurchasableItemInfo> map)
	{
		if (map != null)
		{
			double price = defaultPrice;

            NewPurchasableItemInfo purchasableItemInfo = map.get(storeInfo.getProductId() != null ? storeInfo.getProductId() : "");
			if (purchasableItemInfo != null)
				price = (purchasableItemInfo.getPrice());

			return price;
		}
		else
		{
			if (errorCallback != null)
				errorCallback.onPriceLoaded("NewPurchasableItemInfo is null", this);

			return -1;
		}
	}
}
