/*
 * Adapts a list of WidgetInfoServiceV4 items to a RecyclerView and shows at most maxItems of them;
 * every row uses the one layout chosen by the widget type given to the constructor.
 * onCreateViewHolder maps that type to a book, tile or card holder. onBindViewHolder fills the
 * holder with the title, the description for books, and a Glide-loaded image whose placeholder is
 * a random colour. It then wires the clickable view to the listener's bindInfo with the item and
 * its position. The list is kept by reference, so outside changes to it affect counts and binding.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Random;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;

public class WidgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes passed in as widgetType. PRIMARY and TERTIARY both build CardViewHolder,
     * SECONDARY builds BookViewHolder and QUATERNARY builds TileViewHolder; any other value falls
     * back to the PRIMARY card.
     */
    public static final int VIEW_TYPE_PRIMARY = 0;
    public static final int VIEW_TYPE_SECONDARY = 1;
    public static final int VIEW_TYPE_TERTIARY = 2;
    public static final int VIEW_TYPE_QUATERNARY = 3;

    private Context context;
    private List<WidgetInfoServiceV4> items;
    private BaseViewType.ViewTypeListener listener;
    /**
     * Upper bound on the rows shown; getItemCount clamps the list size to it.
     */
    private int maxItems;
    /**
     * The single view type returned for every position, so all rows of one adapter share a layout.
     */
    private int itemType;

    public WidgetAdapter(Context context, List<WidgetInfoServiceV4> positions, int widgetType, int maxItems, BaseViewType.ViewTypeListener listener) {
        this.context = context;
        this.itemType = widgetType;
        this.listener = listener;
        this.items = positions;
        this.maxItems = maxItems;
    }

    /**
     * Returns one of twenty colour resource ids, picked uniformly with a fresh Random on each
     * call, so the same item can get a different placeholder colour each time it is rebound.
     */
    private int pickRandomPlaceholder() {
        int[] colors = new int[]{
                ResourceIds.ColorIds.placeholder_default,
                ResourceIds.ColorIds.placeholder_red,
                ResourceIds.ColorIds.placeholder_deepred,
                ResourceIds.ColorIds.placeholder_brightorange,
                ResourceIds.ColorIds.placeholder_orange,
                ResourceIds.ColorIds.placeholder_yellow,
                ResourceIds.ColorIds.placeholder_deepyellow,
                ResourceIds.ColorIds.placeholder_lightgreen,
                ResourceIds.ColorIds.placeholder_green,
                ResourceIds.ColorIds.placeholder_maroon,
                ResourceIds.ColorIds.placeholder_lavender,
                ResourceIds.ColorIds.placeholder_paleviolet,
                ResourceIds.ColorIds.placeholder_violet,
                ResourceIds.ColorIds.placeholder_purple,
                ResourceIds.ColorIds.placeholder_deepmagenta,
                ResourceIds.ColorIds.placeholder_magenta,
                ResourceIds.ColorIds.placeholder_pink,
                ResourceIds.ColorIds.placeholder_brightblue,
                ResourceIds.ColorIds.placeholder_lightblue,
                ResourceIds.ColorIds.placeholder_brown,
        };
        // nextInt(20) yields 0 to 19, so the index always stays inside the array.
        int rand = new Random().nextInt(colors.length);
        return colors[rand];
    }

    private boolean isTabletLayout() {
        return FragmentTabs.isTablet(context);
    }

    /**
     * Reads straight from the list; position must stay below getItemCount, which is never larger
     * than the list size.
     */
    public WidgetInfoServiceV4 getItem(int position) {
        return items.get(position);
    }

    /**
     * The first widget is the header and spans the whole row; the others take one column each.
     */
    public boolean isFullSpan(int position) {
        // Only position 0 spans, whatever the view type.
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView binds nothing instead of calling
        // getItem on null.
        if (items == null) {
            return 0;
        }
        // With 12 items and maxItems 8 this returns 8; with 5 items it returns 5; a maxItems of 0
        // hides every row.
        return items.size() <= maxItems ? items.size() : maxItems;
    }

    @Override
    public int getItemViewType(int position) {
        // Ignores position, because the type is fixed in the constructor.
        return itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final WidgetInfoServiceV4 info = getItem(position);

        // Dispatches on the holder's class, which onCreateViewHolder picked from itemType.
        if (holder instanceof CardViewHolder) {
            CardViewHolder cardViewHolder = (CardViewHolder) holder;
            // On both tablet and phone layouts the title is made visible and a new layout pass is
            // requested.
            if (isTabletLayout()) {
                cardViewHolder.titleView.setVisibility(View.VISIBLE);

                cardViewHolder.titleView.requestLayout();

            } else {
                cardViewHolder.titleView.setVisibility(View.VISIBLE);
                cardViewHolder.titleView.requestLayout();
            }
            // Only the image takes clicks on cards. Each bind replaces the previous listener, so a
            // recycled holder reports the item and position from its latest bind.
            cardViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.bindInfo(info, position);
                }
            });
            // Only card rows trim the title, so getTitle must not return null here; book and tile
            // rows show the title as given.
            cardViewHolder.titleView.setText(info.getTitle().trim());
            // Glide shows the random placeholder colour until the image from getImageUrl arrives.
            Glide.with(context)
                    .load(info.getImageUrl())
                    .placeholder(pickRandomPlaceholder())
                    .into(cardViewHolder.imageView);


        } else if (holder instanceof BookViewHolder) {
            BookViewHolder bookViewHolder = (BookViewHolder) holder;
            bookViewHolder.titleView.setText(info.getTitle());
            bookViewHolder.descriptionView.setText(info.getDescription());
            // Book rows take clicks on the whole container rather than on the image.
            bookViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.bindInfo(info, position);
                }
            });

            Glide.with(context)
                    .load(info.getImageUrl())
                    .placeholder(pickRandomPlaceholder())
                    .into(bookViewHolder.imageView);

        } else if (holder instanceof TileViewHolder) {
            TileViewHolder tileViewHolder = (TileViewHolder) holder;
            tileViewHolder.titleView.setVisibility(View.VISIBLE);
            tileViewHolder.titleView.setText(info.getTitle());
            tileViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.bindInfo(info, position);
                }
            });
            // centerCrop fills the fixed-height image set by TileViewHolder and crops the
            // overflow.
            Glide.with(context)
                    .load(info.getImageUrl())
                    .placeholder(pickRandomPlaceholder())
                    .centerCrop()
                    .into(tileViewHolder.imageView);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only if no case matched, but the default label on the primary case means
        // every viewType gets a holder.
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case VIEW_TYPE_SECONDARY: {
                // attachToRoot is false because RecyclerView attaches item views itself.
                view = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.widget_book_item, parent, false);
                holder = new BookViewHolder(view);
                break;
            }

            // Tiles reuse the card layout; TileViewHolder then overrides the image height.
            case VIEW_TYPE_QUATERNARY: {
                view = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.widget_card_item, parent, false);
                holder = new TileViewHolder(view);
                break;
            }

            case VIEW_TYPE_TERTIARY: {
                view = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.widget_card_item, parent, false);
                holder = new CardViewHolder(view);
                break;
            }

            // default shares the PRIMARY branch, so an unknown type such as 7 builds a card row.
            default:
            case VIEW_TYPE_PRIMARY: {
                view = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.widget_card_item, parent, false);
                holder = new CardViewHolder(view);
                break;
            }
        }
        return holder;
    }

    /**
     * Compares its argument with the view type codes: 0 gives true and every other value gives
     * false, so isPrimaryType(1) is false.
     */
    public boolean isPrimaryType(int pos) {
        switch (pos) {
            case VIEW_TYPE_PRIMARY:
                return true;
        }
        return false;
    }

    /**
     * Looks up the views of widget_book_item once at creation, so binding needs no findViewById.
     */
    class BookViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView imageView;
        TextView titleView;
        TextView descriptionView;

        public BookViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(ResourceIds.ViewIds.book_container);
            imageView = (ImageView) itemView.findViewById(ResourceIds.ViewIds.book_image);
            titleView = (TextView) itemView.findViewById(ResourceIds.ViewIds.book_title);
            descriptionView = (TextView) itemView.findViewById(ResourceIds.ViewIds.book_description);
        }

    }

    /**
     * Uses the same card layout as CardViewHolder, but with a fixed image height.
     */
    class TileViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleView;

        public TileViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(ResourceIds.ViewIds.item_image);
            // getDimension returns pixels as a float, and the cast truncates it; the height is
            // written into the existing layout params in place.
            imageView.getLayoutParams().height = (int) this.itemView
                    .getContext()
                    .getResources()
                    .getDimension(ResourceIds.DimenIds.tile_image_height);
            titleView = (TextView) itemView.findViewById(ResourceIds.ViewIds.item_title);
        }

    }

    /**
     * Holds the card layout's container, image and title, looked up once when the holder is
     * created.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView imageView;
        TextView titleView;

        public CardViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(ResourceIds.ViewIds.card_container);
            imageView = (ImageView) itemView.findViewById(ResourceIds.ViewIds.item_image);
            titleView = (TextView) itemView.findViewById(ResourceIds.ViewIds.item_title);

        }
    }
}
