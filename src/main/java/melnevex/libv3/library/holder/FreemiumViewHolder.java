/*
 * Shows a freemium shop widget as one row: bind fills the cover, title and subtitle from the
 * WidgetFreemiumInfo carried in a ShopItem. A click goes either to the link callback or to a
 * detail loader followed by an ad. The constructor wires click handling in bindViews, then stores
 * the request session and activity that the container click uses. bind must run before any tap,
 * and setCallback before a tap on the row itself.
 */
package melnevex.libv3.library.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ads2.AdTrackerFactory;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.detail.loader.DetailLoader;
import melnevex.libv3.shop.item.ShopItem;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;
import melnevex.libv3.ui.feature.FeatureItem;
import melnevex.libv3.ui.feature.book.WidgetInfoServiceItem;

public class FreemiumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView coverView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;

    private FeatureItem item;
    private ContentActions2.ContentActionsBuilder listener;
    private JsonErrorSpiceRequest session;
    private FragmentActivity activity;
    private LinearLayout container;

    public FreemiumViewHolder(View itemView, JsonErrorSpiceRequest session, FragmentActivity activity) {
        super(itemView);
        bindViews(itemView);
        this.session = session;
        this.activity = activity;
    }

    private void bindViews(View view) {
        coverView = (ImageView) view.findViewById(ResourceIds.ViewIds.freemium_cover);
        titleView = (TextView) view.findViewById(ResourceIds.ViewIds.freemium_title);
        subtitleView = (TextView) view.findViewById(ResourceIds.ViewIds.freemium_subtitle);
        iconView = (ImageView) view.findViewById(ResourceIds.ViewIds.freemium_icon);
        container = (LinearLayout) view.findViewById(ResourceIds.ViewIds.freemium_container);
        container.setOnClickListener(this);
        // The container and the whole row both report to this holder; onClick tells them apart by
        // comparing the view's identity.
        itemView.setOnClickListener(this);
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public void setCallback(ContentActions2.ContentActionsBuilder callback) {
        listener = callback;
    }

    /**
     * The ShopItem's data must be a WidgetFreemiumInfo, or the cast throws. A null or empty field
     * leaves its view untouched, so a recycled row keeps the earlier cover, title or subtitle for
     * that field.
     */
    public void bind(ShopItem shopItem) {
        this.item = shopItem;
        WidgetFreemiumInfo freemiumItem = (WidgetFreemiumInfo) shopItem.getData();

        if (!TextUtils.isEmpty(freemiumItem.getCoverUrl())) {
            Glide.with(itemView.getContext())
                    .load(freemiumItem.getCoverUrl())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                    .animate(android.R.anim.fade_in)
                    .into(coverView);
        }

        if (!TextUtils.isEmpty(freemiumItem.getTitle())) {
            titleView.setText(freemiumItem.getTitle());
        }

        if (!TextUtils.isEmpty(freemiumItem.getSubTitle())) {
            subtitleView.setText(freemiumItem.getSubTitle());
        }
    }

    @Override
    public void onClick(View v) {
        // A row tap opens the item's link. A container tap instead requires the stored item to be
        // a WidgetInfoServiceItem, loads its detail by id2 and content type through DetailLoader,
        // and then builds and shows the VIP free ad.
        if (v == itemView) {
            listener.onLinkOpened(item, item.getTitle());
        } else if (v == container) {
            WidgetInfoServiceItem shopFreeBook = (WidgetInfoServiceItem) item;
            ContentType contentType = shopFreeBook.getContentType();
            DetailLoader.create(contentType, session, activity).newLinkUrlLoader(shopFreeBook.getId2(), contentType).load(shopFreeBook.getTitle());
            new AdTrackerFactory(activity).createVipFreeAds().build().show();
        }
    }
}
