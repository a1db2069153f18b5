package melnevex.libv3.buffet.fragment.buy_buffet_package.sub_item;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * One price of a buffet package: the amount, without decimals when it is whole, and its currency.
 */
public class BuyBuffetPackagePackagePriceItem extends LinearLayout {
    private final TextView priceText;
    private final TextView currencyText;

    public BuyBuffetPackagePackagePriceItem(Context context) {
        this(context, null);
    }

    public BuyBuffetPackagePackagePriceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        priceText = new TextView(context);
        priceText.setTypeface(Typeface.DEFAULT_BOLD);
        currencyText = new TextView(context);
        currencyText.setPadding(8, 0, 0, 0);
        addView(priceText);
        addView(currencyText);
    }

    public void setPriceText(float price) {
        priceText.setText(new DecimalFormat("#,##0.##").format(price));
    }

    public void setCurrencyText(String currency) {
        currencyText.setText(currency);
    }
}
