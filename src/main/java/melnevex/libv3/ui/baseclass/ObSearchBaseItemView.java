/*
 * Abstract search-result row that inflates search_item_view into itself, caches its title, cover,
 * subtitle and info views, and keeps a ViewHolder that points at the same cover view. Subclasses
 * bind an item and a theme flag through setInfo. calcDiscountPercent computes a discount
 * percentage for them.
 */
package melnevex.libv3.ui.baseclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.libv3.R;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;

public abstract class ObSearchBaseItemView<T> extends LinearLayout {

  protected TextView titleView;
  protected ImageView coverImage;
  protected TextView subtitleView;
  protected TextView infoView;

  protected ViewHolder holder;

  protected ObSearchBaseItemView(Context context) {
    super(context);

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // attachToRoot is true, so the inflated views become children of this layout, which is what
    // lets findViewById in initViews find them.
    inflater.inflate(R.layout.search_item_view, this, true);
    initViews();

    if (this.holder == null) {
      this.holder = new ViewHolder();
      // The cast requires cover_image in the layout to be a V3BookImageViewCustom; any other type
      // throws a ClassCastException here.
      this.holder.coverImage = (V3BookImageViewCustom) findViewById(R.id.cover_image);
    } else {
      this.holder = (ViewHolder) getTag();
    }

  }

  public abstract void setInfo(T test, boolean isDarkTheme);

  private void initViews() {
    this.titleView = (TextView) findViewById(R.id.title_text);
    this.coverImage = (ImageView) findViewById(R.id.cover_image);
    this.subtitleView = (TextView) findViewById(R.id.subtitle_text);
    this.infoView = (TextView) findViewById(R.id.info_text);
  }

  protected int calcDiscountPercent(int paidPrice, int price) {
    // Integer arithmetic truncates before Math.round sees the value, and paidPrice must be
    // non-zero. For example, 300 and 199 give 10100 / 300 = 33, and 100 and 75 give 25.
    return Math.round((paidPrice - price) * 100 / paidPrice);

  }

  protected static class ViewHolder {

    private TextView labelView;
    public V3BookImageViewCustom coverImage;

  }

}
