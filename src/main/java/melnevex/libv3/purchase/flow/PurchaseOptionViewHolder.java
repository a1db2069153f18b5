/*
 * Holds the views for one price option row in a RecyclerView. The views are looked up once from
 * the constructor through bindViews. bind fills in the promotion text, either the price or a
 * progress indicator, and a cover image loaded with Glide. The click listener reports the option
 * from the latest bind, together with the row's adapter position.
 */
package melnevex.libv3.purchase.flow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import melnevex.lib.app.AppConfig;
import melnevex.libv3.R;
import melnevex.libv3.purchase.item.PriceItem;
import melnevex.libv3.widget.PurchaseListAdapter;

public class PurchaseOptionViewHolder extends RecyclerView.ViewHolder {
  private TextView priceView, promotionView;
  private ImageView coverView;
  private View badgeView;
  private PriceItem option;
  private Context context;

  public PurchaseOptionViewHolder(Context context, View itemView) {
    super(itemView);
    this.context = context;
    bindViews(itemView);
  }

  /**
   * Called from the constructor, so an override runs before the subclass's own field initializers.
   */
  protected void bindViews(View rootView) {
    priceView = (TextView) rootView.findViewById(R.id.textview_price);
    coverView = (ImageView) rootView.findViewById(R.id.imageview_cover);
    badgeView = rootView.findViewById(R.id.progressbar_bookfeelbonus);
    promotionView = (TextView) rootView.findViewById(R.id.textview_promotiontext);
  }

  /**
   * Hides the bonus badge on every bind. The progress bar, price and lamp views are fetched from
   * itemView on each call instead of being cached.
   */
  public void bind(PriceItem item, boolean loadingBookFeelBonus) {
    this.option = item;
    badgeView.setVisibility(View.GONE);
    promotionView.setText(item.getTextPromotion());

    // While loading, a progress indicator takes the place of the price
    if (loadingBookFeelBonus) {
      itemView.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
      priceView.setVisibility(View.INVISIBLE);
    } else {
      itemView.findViewById(R.id.progressbar).setVisibility(View.GONE);
      priceView.setVisibility(View.VISIBLE);
      priceView.setText(item.getPriceText());
    }

    // When the price text matches the no-lamp string (ignoring case), only the lamp icon is hidden
    // and the cover is left as it was. The other branches never change the lamp's visibility.
    if (item.getPriceText()
        .equalsIgnoreCase(AppConfig.getInstance().getContext().getString(R.string.price_text_no_lamp))) {
      itemView.findViewById(R.id.imageview_lamp)
          .setVisibility(View.GONE);
    } else if (!TextUtils.isEmpty(item.getImageUrl())) {
      Glide.with(context)
          .load(item.getImageUrl())
          .centerCrop()
          .crossFade()
          .into(coverView);
    } else {

      // Used when the image URL is null or empty, since TextUtils.isEmpty treats both the same.
      Glide.with(context)
          .load(R.drawable.default_price_image)
          .centerCrop()
          .crossFade()
          .into(coverView);
    }
  }

  /**
   * The listener reads option at click time, so a recycled row reports whatever item was bound
   * last. getAdapterPosition can return RecyclerView.NO_POSITION (-1) if the row is no longer in
   * the adapter.
   */
  public void setOnSelectListener(final PurchaseListAdapter.PurchaseActionListener listener) {
    itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        listener.onItemClick(option, getAdapterPosition());
      }
    });
  }

  public void clear() {
  }
}
