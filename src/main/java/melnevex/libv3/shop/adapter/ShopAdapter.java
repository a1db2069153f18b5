/*
 * Feeds a RecyclerView of shop entries held as ShopItem objects, choosing one of five holder
 * classes for each entry. setItems or addItems fill the shared list and, when auto-fetch is on,
 * start a background price fetch whose completion redraws the whole list. getItemViewType picks a
 * type from gridMode or the item's content type, onCreateViewHolder inflates a matching layout,
 * onBindViewHolder casts the holder back to that class, and onViewRecycled releases its cover
 * image. The view-type integers must agree across these four methods, because each one casts the
 * holder from the type alone.
 */
package melnevex.libv3.shop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.libv3.R;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.servicev4.price.paysbuy.PaysbuyPriceFetcher;
import melnevex.libv3.library.holder.AudioSampleHolder;
import melnevex.libv3.library.holder.BookItemViewHolder;
import melnevex.libv3.library.holder.BookItemViewHolder2;
import melnevex.libv3.library.holder.BookViewHolder;
import melnevex.libv3.library.holder.FreemiumViewHolder;
import melnevex.libv3.shop.item.ShopItem;

public class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String logTag = app.util.Logger.tagFor(ShopAdapter.class);
    /**
     * Backing list used by every adapter callback; getItems returns this same instance, so changes
     * made through it skip the price fetch and any notification.
     */
    private List<ShopItem> items = new ArrayList<>();
    private ItemClickListener clickListener;
    protected FragmentActivity activity;
    private ContentActions2.ContentActionsBuilder contentActions;
    /**
     * View-type codes are compared by value in each branch ladder; the skill-lane, article,
     * header, audio and default codes must stay distinct or a holder would be cast to the wrong
     * class.
     */
    private int viewTypeDefault = 3;
    private int viewTypeSkillLane = 5;
    private int viewTypeArticle = 7;
    private int viewTypeHeader = 8;
    private int viewTypeLegacy = 5;
    private int viewTypeAudio = 6;
    protected JsonErrorSpiceRequest spiceManager;
    private boolean compactMode = false;
    private boolean autoFetchPrices = true;
    private boolean gridMode = false;

    public ShopAdapter(FragmentActivity activity, JsonErrorSpiceRequest spiceManager) {
        this.activity = activity;
        this.spiceManager = spiceManager;
        // Built once and passed to most holders as their callback, so all those rows share one
        // action handler.
        contentActions = ContentActions2.builder(spiceManager, activity);
        // One Glide bitmap request for String URLs, shared by the audio and default holders.
        requestBuilder = Glide.with(activity).from(String.class).asBitmap();
    }

    /**
     * Loads prices for the given batch in the background and redraws the whole list when the
     * result arrives. Nothing runs when auto-fetch is off or the batch is empty, so in those cases
     * the caller must call notifyDataSetChanged itself.
     */
    private void fetchPrices(List<ShopItem> items) {
        if (autoFetchPrices) {
            if (items.size() == 0)
                return;
            PaysbuyPriceFetcher.with(spiceManager).init(items, new common.concurrent.task.BackgroundTask.ResultCallback<Void>() {
                @Override
                public void onResult(Void aVoid) {
                    // Qualified this is needed because inside the anonymous callback plain this
                    // refers to the callback.
                    ShopAdapter.this.notifyDataSetChanged();
                }
            }).start();
        }
    }

    /**
     * Only the new batch is sent to the price fetch, not the items already held.
     */
    public void addItems(List<ShopItem> items) {
        this.items.addAll(items);
        fetchPrices(items);
    }

    /**
     * With retainToObserver false the list is emptied without telling the RecyclerView, so the
     * caller must notify before the next layout pass reads positions.
     */
    public void clearItems(boolean retainToObserver) {
        this.items.clear();
        if (retainToObserver)
            notifyDataSetChanged();
    }

    public void setAutoFetchPrices(boolean autoFetchPrices) {
        this.autoFetchPrices = autoFetchPrices;
    }

    public interface ItemClickListener {
        void onItemClick2(int index);
    }

    private final BitmapTypeRequest<String> requestBuilder;

    public List<ShopItem> getItems() {
        return items;
    }

    public boolean isCompactMode() {
        return compactMode;
    }

    /**
     * Copies into the existing list instead of keeping the caller's list, then fetches prices for
     * every entry now held.
     */
    public void setItems(List<ShopItem> items) {
        this.items.clear();
        this.items.addAll(items);
        fetchPrices(this.items);
    }

    /**
     * Read in onCreateViewHolder to pick the compact layout and in default binding to hide
     * descriptions; holders created earlier keep their layout.
     */
    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setGridMode(boolean faveMode) {
        this.gridMode = faveMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Grid mode overrides content type: every position gets the header type, so all rows
        // become freemium holders. Otherwise, for example, an AUDIO item gives 6, an ARTICLE item
        // 7, and a BOOK item falls through to the default 3.
        if (gridMode) {
            return viewTypeHeader;
        }
        ShopItem item = items.get(position);
        if (item.getContentType() == ContentType.SKILLLANE) {
            return viewTypeSkillLane;
        } else if (item.getContentType() == ContentType.ARTICLE) {
            return viewTypeArticle;
        } else if (item.getContentType() == ContentType.AUDIO) {
            return viewTypeAudio;
        }
        return viewTypeDefault;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The pool keeps twice the resource column count per listed type; for example 3 columns
        // allow 6 spare holders of each.
        int numColumns = recyclerView.getContext().getResources().getInteger(R.integer.grid_column_count);
        numColumns *= 2;
        recyclerView.getRecycledViewPool().setMaxRecycledViews(viewTypeDefault, numColumns);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(viewTypeSkillLane, numColumns);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(viewTypeArticle, numColumns);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(viewTypeHeader, numColumns);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The item is looked up by the holder's current adapter position, while the holders
        // receive the position argument.
        ShopItem item = items.get(holder.getAdapterPosition());
        int itemViewType = holder.getItemViewType();
        // Each branch casts to the class onCreateViewHolder builds for the same type, so the two
        // ladders must change together.
        if (itemViewType == viewTypeSkillLane) {
            BookViewHolder h = (BookViewHolder) holder;
            h.setPosition(position);
            h.bind(item);
        } else if (itemViewType == viewTypeArticle) {
            BookItemViewHolder h = (BookItemViewHolder) holder;
            h.setPosition(position);
            h.bind(item);
        } else if (itemViewType == viewTypeAudio) {
            AudioSampleHolder h = (AudioSampleHolder) holder;
            h.setPosition(position);
            h.setCallback(contentActions);
            h.bind(item);
            // Audio rows show rating and description whatever compactMode says.
            h.setRatingVisible(true);
            h.setDescriptionVisible(true);
        } else if (itemViewType == viewTypeHeader) {
            FreemiumViewHolder h = (FreemiumViewHolder) holder;
            h.setCallback(contentActions);
            h.bind(item);
        } else {
            BookItemViewHolder2 h = (BookItemViewHolder2) holder;
            h.setCallback(contentActions);
            h.setPosition(position);
            h.bind(item);
            // Default rows hide the description in compact mode; ratings stay visible.
            h.setDescriptionVisible(!compactMode);
            h.setRatingVisible(true);
        }
        // A click listener is attached only if one was registered before this bind.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the index matches the item even if
                    // rows moved after binding.
                    clickListener.onItemClick2(holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeSkillLane) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_skilllane, parent, false);
            return new BookViewHolder(view, spiceManager, contentActions, ContentType.SKILLLANE.getIntValue());
        } else if (viewType == viewTypeArticle) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_article, parent, false);
            return new BookItemViewHolder(view, spiceManager, contentActions, ContentType.ARTICLE.getIntValue());
        } else if (viewType == viewTypeAudio) {
            View view;
            // The compact layout is used only on phones in compact mode; tablets always get the
            // full book layout.
            if (compactMode && !app.config.AppFeatureFlags.isTablet)
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_compact, parent, false);
            else
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_book, parent, false);
            AudioSampleHolder viewHolder = new AudioSampleHolder(view,
                    activity,
                    spiceManager,
                    ContentType.AUDIO, requestBuilder);
            return viewHolder;
        } else if (viewType == viewTypeHeader) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_shop_freemium, parent, false);
            return new FreemiumViewHolder(view, spiceManager, activity);
        }
        View view;
        if (compactMode && !app.config.AppFeatureFlags.isTablet)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_compact, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_book, parent, false);
        // Default holders are created with ContentType.NONE whatever the item's type.
        BookItemViewHolder2 viewHolder = new BookItemViewHolder2(view,
                spiceManager,
                ContentType.NONE, requestBuilder);
        return viewHolder;
    }

    /**
     * Releases the cover of a recycled holder, so Glide stops any pending load into a view that
     * will show another item.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        ImageView imageView = null;
        int itemViewType = holder.getItemViewType();
        if (itemViewType == viewTypeSkillLane) {
            BookViewHolder h = (BookViewHolder) holder;
            imageView = h.getCoverImage();
        } else if (itemViewType == viewTypeArticle) {
            BookItemViewHolder h = (BookItemViewHolder) holder;
            imageView = h.getCoverImage();
        } else if (itemViewType == viewTypeAudio) {
            AudioSampleHolder h = (AudioSampleHolder) holder;
            imageView = h.getCoverImage();
        } else if (itemViewType == viewTypeHeader) {
            FreemiumViewHolder h = (FreemiumViewHolder) holder;
            imageView = h.getCoverView();
        } else {
            BookItemViewHolder2 h = (BookItemViewHolder2) holder;
            imageView = h.getCoverImage();
            // Only the default holder has its bitmap cleared directly before Glide.clear.
            imageView.setImageBitmap(null);
        }
        // Guards against holders whose cover getter returns no view.
        if (imageView != null)
            Glide.clear(imageView);
    }
}
