/*
 * Shows a horizontal strip of issue thumbnails with titles. Each constructor inflates the same
 * container layout into this LinearLayout. setInfo then finds the inner RecyclerView and installs
 * a horizontal LinearLayoutManager and a fresh adapter over the given items. Subclasses supply
 * onItemClick, which the adapter calls with the tapped item; the fragment overrides it in
 * anonymous subclasses to forward taps to its own listener.
 */
package melnevex.libv3.ui.v4.detail.ui.common.otherissues;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.data.IssueData;

public abstract class OtherIssueRecyclerView extends LinearLayout {

    private RecyclerView recyclerView;
    private ContentType contentType;

    /**
     * Called with the tapped row view and the IssueData at that row's position when the tap
     * happens.
     */
    public abstract void onItemClick(View view, IssueData data);

    public OtherIssueRecyclerView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(ResourceIds.LayoutIds.viewOtherIssueRecycler, this, true);
    }

    private void bindRecyclerView() {
        recyclerView = (RecyclerView) findViewById(ResourceIds.ViewIds.otherIssueRecycler);
    }

    /**
     * Must be called before the strip shows any rows, since the constructors only inflate. Each
     * call installs a new adapter, so calling it again replaces the whole list rather than
     * merging.
     */
    public void setInfo(List<IssueData> issueItems, ContentType contentType) {
        bindRecyclerView();
        this.contentType = contentType;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.Adapter recyclerAdapter = new OtherIssueAdapter(getContext(), issueItems);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.notifyDataSetChanged();
        recyclerView.requestLayout();
        recyclerView.invalidate();
    }

    /**
     * Copies the caller's list into its own, so a later clear or refill of the caller's list, as
     * the fragment does with issueItems on reload, does not change rows already shown.
     */
    private class OtherIssueAdapter extends RecyclerView.Adapter<OtherIssueAdapter.ItemViewHolder> {

        private List<IssueData> items = new ArrayList<>();
        private final BitmapTypeRequest<String> imageRequest;

        public OtherIssueAdapter(Context context, List<IssueData> issueItems) {
            items.clear();
            // One Glide bitmap request builder is made per adapter and reused for every bound row.
            imageRequest = Glide.with(context).from(String.class)
                    .asBitmap();
            items.addAll(issueItems);
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {
            final IssueData model = items.get(position);
            // Clearing the bitmap first keeps a recycled row from showing the previous item's
            // image until the new load arrives.
            holder.thumbnail.setImageBitmap(null);
            imageRequest.load(model.getImageUrl()).animate(android.R.anim.fade_in).into(holder.thumbnail);
            holder.titleView.setText(model.getTitle());

            holder.rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time with getAdapterPosition instead of the
                    // position captured at bind time, so the reported item matches the row's
                    // current place.
                    outerRecyclerView().onItemClick(view, items.get(holder.getAdapterPosition()));
                }
            });
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.itemOtherIssue, parent, false);
            return new ItemViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            TextView titleView;
            View rootView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                this.rootView = itemView;
                this.thumbnail = (ImageView) itemView.findViewById(ResourceIds.ViewIds.otherIssueImage);
                this.titleView = (TextView) itemView.findViewById(ResourceIds.ViewIds.otherIssueTitle);
            }
        }

        /**
         * Lets the inner adapter reach the enclosing strip to call its abstract onItemClick.
         */
        final OtherIssueRecyclerView outerRecyclerView() {
            return OtherIssueRecyclerView.this;
        }
    }

    /**
     * The attribute-set constructors inflate the same layout, so the strip has the same content
     * whether built in code or from a layout file.
     */
    public OtherIssueRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(ResourceIds.LayoutIds.viewOtherIssueRecycler, this, true);
    }


    public OtherIssueRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(ResourceIds.LayoutIds.viewOtherIssueRecycler, this, true);
    }

    @TargetApi(21)
    public OtherIssueRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(ResourceIds.LayoutIds.viewOtherIssueRecycler, this, true);
    }
}
