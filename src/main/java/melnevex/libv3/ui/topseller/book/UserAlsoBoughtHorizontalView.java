/*
 * Shows a horizontal scrolling row of other issues, each with a cover and a title, and passes taps
 * to the subclass through onItemClicked. Every constructor inflates the same layout into this
 * view. setInfo then finds the RecyclerView and attaches a horizontal LinearLayoutManager. It also
 * attaches a new Adapter2 built from a copy of the given list. Each setInfo call replaces the
 * adapter, so the row shows only the latest list.
 */
package melnevex.libv3.ui.topseller.book;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.detail.otherissues.model.DetailOtherIssueInfo;

public abstract class UserAlsoBoughtHorizontalView extends LinearLayout {

    private RecyclerView recyclerView;

    private ContentType contentType;

    public UserAlsoBoughtHorizontalView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(ResourceIds.LayoutIds.user_also_bought_horizontal, this, true);
    }

    public UserAlsoBoughtHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(ResourceIds.LayoutIds.user_also_bought_horizontal, this, true);
    }

    public UserAlsoBoughtHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(ResourceIds.LayoutIds.user_also_bought_horizontal, this, true);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserAlsoBoughtHorizontalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(ResourceIds.LayoutIds.user_also_bought_horizontal, this, true);
    }

    /**
     * The RecyclerView is looked up on each setInfo call rather than in the constructors;
     * recycler_view must be present in the inflated layout by then.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(ResourceIds.ViewIds.recycler_view);
    }

    public void setInfo(List<DetailOtherIssueInfo> items, int contentTypeInt) {
        initRecyclerView();
        this.contentType = ContentType.parseType(contentTypeInt);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // A fresh adapter on each call drops earlier items instead of merging them.
        Adapter2 adapter = new Adapter2(getContext(), items);
        recyclerView.setAdapter(adapter);
        // notifyDataSetChanged, requestLayout and invalidate ask for a rebind, a new layout pass
        // and a redraw after the adapter swap.
        adapter.notifyDataSetChanged();
        recyclerView.requestLayout();
        recyclerView.invalidate();
    }


    public abstract void onItemClicked(View view, DetailOtherIssueInfo detailOtherIssueInfo);

    /**
     * Binds each DetailOtherIssueInfo to one item view. It keeps its own copy of the list, so
     * later changes to the caller's list show only after setInfo is called again.
     */
    public class Adapter2 extends RecyclerView.Adapter<Adapter2.ItemHolder> {

        private List<DetailOtherIssueInfo> items = new ArrayList<>();
        private Context context;

        public Adapter2(Context context, List<DetailOtherIssueInfo> items) {
            this.items.clear();
            this.items.addAll(items);
            this.context = context;
        }

        @Override
        public void onBindViewHolder(Adapter2.ItemHolder holder, final int position) {
            DetailOtherIssueInfo detailOtherIssueInfo = items.get(position);
            // Covers load as bitmaps through Glide straight into the holder's image view.
            Glide.with(getContext()).load(detailOtherIssueInfo.getImageUrl()).asBitmap().into(holder.coverImage);
            holder.titleView.setText(detailOtherIssueInfo.getTitle());
            holder.rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the item view hands that view and the item at the bound
                    // position to the subclass.
                    onItemClicked(v, items.get(position));
                }
            });
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot set to false, because RecyclerView attaches item views
            // itself.
            View itemLayoutView = LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.user_also_bought_item, parent, false);
            return new ItemHolder(itemLayoutView);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Finds the cover and title views once per created item view, so binding only has to set
         * data.
         */
        public class ItemHolder extends RecyclerView.ViewHolder {
            View rootView;
            ImageView coverImage;
            TextView titleView;

            public ItemHolder(View itemLayoutView) {
                super(itemLayoutView);
                rootView = itemLayoutView;
                coverImage = (ImageView) itemLayoutView.findViewById(ResourceIds.ViewIds.cover_image);
                titleView = (TextView) itemLayoutView.findViewById(ResourceIds.ViewIds.title_text);
            }
        }
    }
}
