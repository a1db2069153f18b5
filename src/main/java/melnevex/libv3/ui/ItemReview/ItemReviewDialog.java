/*
 * Shows a full-screen, untitled dialog listing the reviews of one item. The constructor inflates
 * the layout, looks up the rating views, wires the close button and then asks the given
 * SpiceManager for the first page of reviews. The success callback passes the result to
 * showReviews, which installs a list adapter that reads straight from the stored result.
 * showRatings fills the rating-summary views separately from a rating result and is not called by
 * the constructor.
 */
package melnevex.libv3.ui.ItemReview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.DecimalFormat;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.ItemRatingRequestResult;
import melnevex.libv3.service.shop.ItemReviewRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.ReviewsItem;
import melnevex.libv3.service.shop.WidgetInfo;

public class ItemReviewDialog extends Dialog {
    ItemReviewRequestResult reviewResult;
    private ArrayAdapter<WidgetInfo> reviewAdapter;
    ListView reviewListView;
    private SpiceManager spiceManager;
    private TextView averageText, totalRatingsView,
                    rate5View, rate4View, rate3View, rate2View, rate1View;
    private RatingBar overallRatingBar;
    private float overallRating;
    private int sortOrder;
    /**
     * Together with numOfRows, this sets the paging window sent with every review request: rows
     * from index 0, at most 100 of them.
     */
    private static final int startIndex = 0;
    private static final int numOfRows = 100;
    private ItemRatingRequestResult ratingResult;
    private ListView listView;
   LinearLayout contentLayout;
    String itemId;
    int contentType;


    /**
     * The window feature must be requested before setContentView, and the views can only be found
     * after it. initReviewList also has to run before loadReviews, because the success callback
     * writes into reviewListView. A contentType equal to the book value takes the book branch; any
     * other value takes the magazine branch.
     */
    public ItemReviewDialog(Context context, String itemId,SpiceManager spiceManager,int contentType) {
        super(context);
        this.contentType = contentType;
        this.spiceManager = spiceManager;
        this.itemId = itemId;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(ResourceIds.LayoutIds.f9);
        // Applied after the content is set so that the dialog window fills the screen in both
        // directions instead of wrapping its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        averageText = (TextView) findViewById(ResourceIds.ViewIds.HF);
        rate5View = (TextView) findViewById(ResourceIds.ViewIds.rF);
        rate4View = (TextView) findViewById(ResourceIds.ViewIds.pF);
        rate3View = (TextView) findViewById(ResourceIds.ViewIds.nF);
        rate2View = (TextView) findViewById(ResourceIds.ViewIds.lF);
        rate1View = (TextView) findViewById(ResourceIds.ViewIds.jF);
        overallRatingBar = (RatingBar) findViewById(ResourceIds.ViewIds.s);
        totalRatingsView = (TextView) findViewById(ResourceIds.ViewIds.tF);

        initReviewList();

        if(this.contentType == ContentType.BOOK.getIntValue()){
            loadBookData(this.itemId);
        }else {
            loadMagazineData(this.itemId);
        }

        loadReviews();

    }



    private void loadMagazineData(String magazineId) {
    }

    private void loadBookData(String bookId) {
    }

    private void initReviewList() {
        reviewListView = (ListView) findViewById(ResourceIds.ViewIds.dm);
        Button closeReviewView = (Button) findViewById(ResourceIds.ViewIds.N2);
        closeReviewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void loadReviews() {
        int type;
        // Only the book value is kept; any other contentType is sent as the magazine value.
        if(contentType == ContentType.BOOK.getIntValue()){
             type = ContentType.BOOK.getIntValue();
        }else {
             type = ContentType.MAGAZINE.getIntValue();
        }

        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestItemReview(itemId,startIndex,numOfRows,type);

        // The listener's success method hands the result to showReviews; nothing else in this
        // dialog fills the list.
        spiceManager.execute(request, new RequestListener<ItemReviewRequestResult>() {
            @Override
            public void onRequestSuccess(ItemReviewRequestResult result) {
                showReviews(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    /**
     * Each call stores the result and replaces the adapter. The adapter is built with resource 0
     * and no backing list, so its count and rows come only from getCount and getView reading
     * reviewResult's sublist. The list therefore follows whatever result was stored last.
     */
    public void showReviews(ItemReviewRequestResult result) {
        this.reviewResult = result;
        reviewAdapter = new ArrayAdapter<WidgetInfo>(getContext(), 0) {
            @Override
            public int getCount() {
                return reviewResult.getResult().getSublistReviewsInfo().size();
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ShowReviewItem itemView;
                // Recycled rows are cast back to ShowReviewItem, which holds because this adapter
                // only ever creates that view type.
                if (convertView == null) {
                    itemView = new ShowReviewItem(getContext());

                } else {
                    itemView = (ShowReviewItem) convertView;
                }

                itemView.setInfo((ReviewsItem) reviewResult.getResult().getSublistReviewsInfo().get(position));

                return itemView;
            }
        };
        reviewListView.setAdapter(reviewAdapter);
    }



    /**
     * A null result only clears the stored field and leaves the views as they were. Otherwise the
     * five star counts are summed and averaged with weights 1 to 5: one one-star and three
     * five-star ratings give a total of 4 and (1 + 15) / 4 = 4.00. The cast makes this a float
     * division, so a total of 0 gives NaN instead of throwing.
     */
    public void showRatings(ItemRatingRequestResult ratingResult) {
        this.ratingResult = ratingResult;
        if (ratingResult != null) {

                int total = ratingResult.getResult().getRate1() + ratingResult.getResult().getRate2() +
                        ratingResult.getResult().getRate3() + ratingResult.getResult().getRate4() + ratingResult.getResult().getRate5();
                overallRating = ratingResult.getResult().getOverallRating();
                // The count is concatenated before String.valueOf runs, so a count of 3 becomes "3
                // Ratings".
                String rate1TextView = String.valueOf(ratingResult.getResult().getRate1() + " Ratings");
                String rate2TextView = String.valueOf(ratingResult.getResult().getRate2() + " Ratings");
                String rate3TextView = String.valueOf(ratingResult.getResult().getRate3() + " Ratings");
                String rate4TextView = String.valueOf(ratingResult.getResult().getRate4() + " Ratings");
                String rate5TextView = String.valueOf(ratingResult.getResult().getRate5() + " Ratings");

                float rateAve = (float) ((ratingResult.getResult().getRate1() * 1) + (ratingResult.getResult().getRate2() * 2) + (ratingResult.getResult().getRate3() * 3) + (ratingResult.getResult().getRate4() * 4) + (ratingResult.getResult().getRate5() * 5)) / total;

                // Formats with exactly two decimals, for example 4 as "4.00" and 11/3 as "3.67".
                String string_average = new DecimalFormat("0.00").format(rateAve);
                averageText.setText(String.valueOf(string_average));
                // The bar shows the overall rating supplied by the result, not the average
                // computed above, so the two can differ.
                overallRatingBar.setRating(overallRating);
                totalRatingsView.setText(total + " Ratings");
                rate1View.setText(rate1TextView);
                rate2View.setText(rate2TextView);
                rate3View.setText(rate3TextView);
                rate4View.setText(rate4TextView);
                rate5View.setText(rate5TextView);



        }
    }


    public void setRatingSummary(float overallRating, String rate5TextView, String rate4TextView, String rate3TextView, String rate2TextView, String rate1TextView, String totalRating) {
    }
}
