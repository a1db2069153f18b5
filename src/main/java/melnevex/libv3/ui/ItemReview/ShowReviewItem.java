/*
 * Renders one review row. The constructor inflates the row layout into this view and caches its
 * four child views. setInfo fills the date-and-reviewer line, the star rating, and the subject and
 * body. It takes subject and body from the review text when that text holds the separator marker,
 * and from the separate fields otherwise.
 */
package melnevex.libv3.ui.ItemReview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RatingBar;
import android.widget.TextView;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.ReviewsItem;
import melnevex.libv3.ui.base.ObBaseItemView;

public class ShowReviewItem extends ObBaseItemView<ReviewsItem>{
    private TextView subjectView;
    private TextView reviewerView;
    private TextView reviewTextView;
    private RatingBar ratingBar;

    /**
     * Inflation attaches the layout's children to this view, which is why initViews has to come
     * after it to find them.
     */
    public ShowReviewItem(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceIds.LayoutIds.pa, this, true);
        initViews();
    }

    @Override
    protected void initViews() {
        subjectView = (TextView) findViewById(ResourceIds.ViewIds.GF);
        reviewerView = (TextView) findViewById(ResourceIds.ViewIds.xF);
        reviewTextView = (TextView) findViewById(ResourceIds.ViewIds.yF);
        ratingBar = (RatingBar) findViewById(ResourceIds.ViewIds.Ir);

    }
    @Override
    public void setInfo(ReviewsItem info) {
        String reviewerTxt = info.getReviewDate() + " - By " + info.getReviewer();
        reviewerView.setText(reviewerTxt);
        ratingBar.setRating(info.getRating());

        //split subject and text at the separator if the review text holds both
        String reviewText = info.getReviewText();
        // indexOf returns the first occurrence, so any later marker stays inside the body text; a
        // marker at index 0 gives an empty subject.
        int indexLatestSepMelnevex = reviewText.indexOf("sepMelnevexSubject");
        if (indexLatestSepMelnevex != -1) {
            subjectView.setText(reviewText.substring(0, indexLatestSepMelnevex));

            // 16 is the length of "sepMelnevexSubject"; for "Good!sepMelnevexSubjectNice read" the
            // subject is "Good!" and the body "Nice read".
            int lengthSepMelnevex = 16;
            reviewTextView.setText(reviewText.substring(indexLatestSepMelnevex + lengthSepMelnevex));

        }else{
            // Without the marker, the whole review text is the body and the subject comes from its
            // own field.
            subjectView.setText(info.getSubject());
            reviewTextView.setText(info.getReviewText());
        }

    }

}
