/*
 * Holds the views of one review row and fills them from a ReviewItem. The constructor looks up the
 * views once, and bind is called again for every position the adapter shows in this holder.
 */
package melnevex.libv3.shop.detail.reviews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.square.android.expandabletextview.ExpandableTextView;

import app.config.AppFeatureFlags;
import app.support.TaggedLog;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.shop.detail.reviews.model.ReviewItem;

public class ReviewViewHolder extends RecyclerView.ViewHolder {
    private ExpandableTextView messageText;
    private TextView dateText;
    private TextView authorText;
    private ImageView avatarView;
    private ImageView badgeView;
    private LinearLayout contentLayout;

    public ReviewViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    /**
     * Only the message, date, author and content layout are looked up, and bind relies on all four
     * being present in the row layout.
     */
    protected void bindViews(View itemView) {
        messageText = itemView.findViewById(ResourceIds.ViewIds.reviewMessageText);
        dateText = itemView.findViewById(ResourceIds.ViewIds.reviewDateText);
        authorText = itemView.findViewById(ResourceIds.ViewIds.reviewAuthorText);
        contentLayout = itemView.findViewById(ResourceIds.ViewIds.reviewContentLayout);
    }

    public void bind(ReviewItem item) {

        // The compact layout drops the item margins
        if (AppFeatureFlags.compactLayout) {
            // The cast needs the content layout to sit in a parent whose params support margins,
            // or it throws ClassCastException. While the flag is set, the margins are zeroed on
            // every bind. requestLayout is needed because changing the params alone does not lay
            // the view out again.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            contentLayout.requestLayout();
        }
        authorText.setText(item.getSenderName());
        dateText.setText(item.getDate());
        messageText.setText(item.getMessage());


        TaggedLog.error("devlog", "name rev " + item.getSenderName());
        TaggedLog.error("devlog", "date rev " + item.getDate());

    }
}
