package melnevex.libv3.buffet.fragment.buy_buffet_package.sub_item;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The name of a buffet package with its one-line description below it.
 */
public class BuyBuffetPackagePackageNameItem extends LinearLayout {
    private final TextView nameText;
    private final TextView descriptionText;

    public BuyBuffetPackagePackageNameItem(Context context) {
        this(context, null);
    }

    public BuyBuffetPackagePackageNameItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        nameText = new TextView(context);
        nameText.setTypeface(Typeface.DEFAULT_BOLD);
        descriptionText = new TextView(context);
        descriptionText.setVisibility(View.GONE);
        addView(nameText);
        addView(descriptionText);
    }

    public void setPackageName(String name) {
        nameText.setText(name);
    }

    public void setPackageNameDesc(String description) {
        descriptionText.setText(description);
        descriptionText.setVisibility(description == null || description.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
