package melnevex.libv3.shop.detail.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;
import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.shop.detail.ShopDetailFragment;
import melnevex.libv3.shop.detail.reviews.submit.ReviewSubmitFragment;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.server.DataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The item detail (ShopDetailFragment, opened by the shop link the running main screen
 * receives) lists the item's reviews and rating from stubs/server in ReviewListFragment, and its
 * ReviewSubmitFragment sends a signed-in user's stars and text, after which the list is reloaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class ReviewsTest {

    @After
    public void signOut() throws Exception {
        StartSupport.newSession();
    }

    /** Gives the running main screen a shop link, as a tapped notification or link does. */
    private static ShopDetailFragment openDetail(FragmentTabs tabs, String link) throws Exception {
        Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(tabs, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        UiSupport.settle(tabs);
        return find(tabs.getSupportFragmentManager().getFragments(), ShopDetailFragment.class);
    }

    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static List<String> reviewTexts(ShopDetailFragment detail) {
        ReviewListFragment list = find(detail.getChildFragmentManager().getFragments(), ReviewListFragment.class);
        assertNotNull("no review list", list);
        RecyclerView recycler = list.getView().findViewById(R.id.reviewRecyclerView);
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = recycler.getAdapter().createViewHolder(recycler, 0);
            recycler.getAdapter().bindViewHolder(holder, i);
            collect(holder.itemView, texts);
        }
        return texts;
    }

    /** The texts of a list row as bound (the row is not attached, so not "shown"). */
    private static void collect(View view, List<String> texts) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void bookDetailListsTheServersReviewsAndASignedInUserAddsHers() throws Exception {
        DataSet data = StartSupport.server().getData();
        DataSet.User reader = data.users.get(1);
        FragmentTabs tabs = UiSupport.startSignedIn(reader);
        ShopDetailFragment detail = openDetail(tabs, "melnevex://shop/book?id=B1001");
        assertNotNull(detail);

        List<String> reviews = reviewTexts(detail);
        assertTrue(reviews.toString(), reviews.contains(data.users.get(2).displayName));
        assertTrue(reviews.toString(), reviews.contains(data.reviews.get("B1001").get(0).text));
        ReviewListFragment list = find(detail.getChildFragmentManager().getFragments(), ReviewListFragment.class);
        assertEquals(5f, ((RatingBar) list.getView().findViewById(R.id.overallRatingBar)).getRating(), 0.01f);

        ReviewSubmitFragment submit = find(detail.getChildFragmentManager().getFragments(), ReviewSubmitFragment.class);
        View form = submit.getView();
        ((RatingBar) form.findViewById(R.id.reviewRatingBar)).setRating(3);
        UiSupport.settle(tabs);
        assertEquals("Review Success", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.reviewInput)).setText("Lovely pictures of the north.");
        form.findViewById(R.id.submitButton).performClick();
        UiSupport.settle(tabs);

        reviews = reviewTexts(detail);
        assertTrue(reviews.toString(), reviews.contains(reader.displayName));
        assertTrue(reviews.toString(), reviews.contains("Lovely pictures of the north."));
        list = find(detail.getChildFragmentManager().getFragments(), ReviewListFragment.class);
        assertEquals(4f, ((RatingBar) list.getView().findViewById(R.id.overallRatingBar)).getRating(), 0.01f);
        assertEquals("", ((EditText) form.findViewById(R.id.reviewInput)).getText().toString());
    }

    @Test
    public void aGuestWhoTapsAStarIsToldToSignInAndNothingIsSent() throws Exception {
        DataSet data = StartSupport.server().getData();
        StartSupport.newSession();
        FragmentTabs tabs = UiSupport.start();
        ShopDetailFragment detail = openDetail(tabs, "melnevex://shop/magazine?id=M2001");
        assertNotNull(detail);
        assertTrue(reviewTexts(detail).contains(data.reviews.get("M2001").get(0).text));
        int reviews = data.reviews.get("M2001").size();

        ReviewSubmitFragment submit = find(detail.getChildFragmentManager().getFragments(), ReviewSubmitFragment.class);
        ((RatingBar) submit.getView().findViewById(R.id.reviewRatingBar)).setRating(2);
        UiSupport.settle(tabs);
        assertEquals(tabs.getString(R.string.loginRequiredMessage), ShadowToast.getTextOfLatestToast());
        assertEquals(reviews, data.reviews.get("M2001").size());
        assertEquals(4, data.reviews.get("M2001").get(0).rating);
    }
}
