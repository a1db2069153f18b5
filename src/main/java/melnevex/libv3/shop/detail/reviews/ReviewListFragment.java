/*
 * Shows a product's reviews in a vertical RecyclerView, with an overall rating bar and a label for
 * the total rating count. newInstance copies the given review list into the fragment.
 * onViewCreated then looks up the views and attaches a ReviewAdapter built from that copy, which
 * hands each item to a ReviewViewHolder. updateRating fills the header from rating data and can
 * only run once the views are bound.
 */
package melnevex.libv3.shop.detail.reviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import app.support.TaggedLog;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.shop.detail.reviews.model.ReviewItem;
import melnevex.libv3.servicev4.shop.detail.rating.model.DetailRatingJson;

public class ReviewListFragment extends BaseAnalyticsFragment {
    private RecyclerView.Adapter adapter;
    /**
     * Held only in this field, not in the arguments Bundle. The adapter takes its own copy when
     * setupRecyclerView runs, so later changes here are not shown.
     */
    private List<ReviewItem> reviews = new ArrayList<>();
    private RecyclerView reviewList;
    private RatingBar ratingBar;
    private TextView totalText;

    /**
     * Must run after bindViews, since reviewList is null until then.
     */
    private void setupRecyclerView() {
        reviewList.setLayoutManager(new LinearLayoutManager(reviewList.getContext()));
        reviewList.setAdapter(createAdapter(reviews));
    }

    private void bindViews(View view) {
        reviewList = view.findViewById(ResourceIds.ViewIds.reviewRecyclerView);
        ratingBar = view.findViewById(ResourceIds.ViewIds.overallRatingBar);
        totalText = view.findViewById(ResourceIds.ViewIds.ratingCountText);

    }

    /**
     * The args Bundle carries no data; the reviews go straight into the field through setReviews.
     */
    public static ReviewListFragment newInstance(List<ReviewItem> list) {
        Bundle args = new Bundle();
        ReviewListFragment fragment = new ReviewListFragment();
        fragment.setReviews(list);
        fragment.setArguments(args);
        return fragment;
    }

    private void setReviews(List<ReviewItem> list) {
        // Copying means later changes to the caller's list do not reach the fragment.
        this.reviews = new ArrayList<>(list);
    }


    public RecyclerView.Adapter createAdapter( List<ReviewItem> list) {
        return new ReviewAdapter(list);
    }

    /**
     * Needs onViewCreated to have run first: ratingBar and totalText stay null until bindViews,
     * and this method would throw NullPointerException.
     */
    public void updateRating(DetailRatingJson.DetailRatingDataEntity rating) {
        TaggedLog.error("devlog", "rating update");
        this.ratingBar.setRating(rating.getOverallRating());
        // Total number of ratings across all star levels
        String totalRating = String.valueOf(rating.getRate1() + rating.getRate2() + rating.getRate3() + rating.getRate4() + rating.getRate5());
        this.totalText.setText(totalRating);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.LayoutIds.fragmentReviewList, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupRecyclerView();
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    public class ReviewAdapter extends RecyclerView.Adapter<ReviewViewHolder> {
        private List<ReviewItem> items = new ArrayList<>();

        /**
         * Copies the list again, so the adapter's item count is fixed when it is created.
         */
        public ReviewAdapter(List<ReviewItem> list) {
            this.items = new ArrayList<>(list);
        }

        @Override
        public void onBindViewHolder(ReviewViewHolder holder, int position) {
            TaggedLog.error("devlog", "setinfo " + position);
            holder.bind(items.get(position));
        }

        @Override
        public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getContext() is the enclosing fragment's context, reachable because the adapter is
            // an inner class. attachToRoot is false because the RecyclerView adds the row itself.
            return new ReviewViewHolder(LayoutInflater.from(getContext()).inflate(
                    ResourceIds.LayoutIds.itemReview, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
