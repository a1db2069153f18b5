/*
 * A follow/unfollow button for a publisher, author or category. setModel stores the FollowTarget,
 * paints the button according to whether its follow code appears in UserFollowManager's follow
 * list, and installs a click handler that checks connectivity and registration before calling
 * toggleFollow. toggleFollow shows the progress bar, which also blocks repeat taps, and picks one
 * of eight request helpers by target type, content type and current follow state. Each callback
 * ends in handleFollowResult, which hides the progress bar and, on success, repaints the button
 * and records the change. setModel must run before any click or follow lookup, since those read
 * the category field.
 */
package melnevex.libv3.ui.v4.view.followbutton;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ApiRequestManager;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.LoadResult;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.account.UserFollowManager;
import melnevex.libv3.service.shop.GetUserFollowInfo;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.v4.view.followbutton.model.FollowTarget;
import melnevex.libv3.utilities.LibraryUtils;

public class ObFollowView extends RelativeLayout {

    /**
     * Type codes compared with FollowTarget.getType(); CATEGORY and SUBCATEGORY are handled alike
     * everywhere here.
     */
    public final static int TYPE_PUBLISHER = 1;
    public final static int TYPE_AUTHOR = 2;
    public final static int TYPE_CATEGORY = 3;
    public final static int TYPE_SUBCATEGORY = 4;

    private RelativeLayout buttonContainer;
    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * The current target; null until setModel, and every lookup and click path reads it.
     */
    private FollowTarget category;

    public ObFollowView(Context context) {
        super(context);
        initView();
    }

    public ObFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ObFollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ObFollowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Runs from the API callback. The progress bar is hidden first in every case, which lets
     * toggleFollow run again. On success the button shows isFollow, and UserFollowManager records
     * the follow with the numeric kind passed in (1 to 4). On failure the button keeps its old
     * state, and a toast appears only if the result carries a message.
     */
    private void handleFollowResult(LoadResult<UserFollowInfo> result, String code, String name, boolean isFollow, int contentType) {
        progressBar.setVisibility(View.GONE);
        if (result.isSuccess()) {
            updateButtonState(isFollow, buttonContainer, titleView);
            // The content type is read from category when the callback runs, so it reflects the
            // current model if setModel was called again in the meantime.
            UserFollowManager.getInstance().followItem(contentType, category.getContentType().getIntValue(), code, name, isFollow);
            UserFollowManager.getInstance().trackFollowPage();
        } else {
            if (result.getMessage() != null) {
                Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Builds the follow code that identifies the target in the user's follow list.
    private String getCategoryCode(FollowTarget category) {
        // For an id of 42: a publisher gives "42.Publisher", an author gives "42.Author", a
        // magazine or newspaper category gives "42.MagazineCategory" and any other category gives
        // "42.BookCategory"; an unknown type yields an empty string.
        if (category.getType() == TYPE_PUBLISHER) {
            return category.getId() + ".Publisher";
        } else if (category.getType() == TYPE_AUTHOR) {
            return category.getId() + ".Author";
        } else if (category.getType() == TYPE_CATEGORY || category.getType() == TYPE_SUBCATEGORY) {
            if (category.getContentType() == ContentType.MAGAZINE || category.getContentType() == ContentType.NEWSPAPER) {
                return category.getId() + ".MagazineCategory";
            } else {
                return category.getId() + ".BookCategory";
            }
        }
        return "";
    }

    /**
     * Uses the same mapping as getCategoryCode, applied to the stored category; isFollowing relies
     * on it.
     */
    private String getCurrentCategoryCode() {
        if (category.getType() == TYPE_PUBLISHER) {
            return category.getId() + ".Publisher";
        } else if (category.getType() == TYPE_AUTHOR) {
            return category.getId() + ".Author";
        } else if (category.getType() == TYPE_CATEGORY || category.getType() == TYPE_SUBCATEGORY) {
            if (category.getContentType() == ContentType.MAGAZINE || category.getContentType() == ContentType.NEWSPAPER) {
                return category.getId() + ".MagazineCategory";
            } else {
                return category.getId() + ".BookCategory";
            }
        }
        return "";
    }

    private void initView() {
        // Inflates view_follow into this view itself, so the three children are found directly on
        // it.
        inflate(getContext(), ResourceIds.LayoutIds.view_follow, this);

        buttonContainer = (RelativeLayout) findViewById(ResourceIds.ViewIds.follow_button);
        titleView = (TextView) findViewById(ResourceIds.ViewIds.follow_text);
        progressBar = (ProgressBar) findViewById(ResourceIds.ViewIds.follow_progress);
    }

    /**
     * Scans the follow list held by UserFollowManager with a case-insensitive match, so
     * "42.publisher" matches "42.Publisher"; the code is rebuilt on every iteration.
     */
    private boolean isFollowing() {
        for (GetUserFollowInfo info : UserFollowManager.getInstance().getFollows()) {
            if (getCurrentCategoryCode().equalsIgnoreCase(info.getCode())) {
                return true;
            }
        }
        return false;

    }

    /**
     * Performs the same check as isFollowing, but for any target passed in rather than the stored
     * one.
     */
    private boolean isFollowingCategory(FollowTarget category) {
        for (GetUserFollowInfo info : UserFollowManager.getInstance().getFollows()) {
            if (getCategoryCode(category).equalsIgnoreCase(info.getCode())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works on its parameters rather than the fields and swaps both label and background drawable;
     * setBackground is used from API 16 and setBackgroundDrawable below it.
     */
    private void updateButtonState(boolean isFollowing, RelativeLayout buttonContainer, TextView titleView) {
        if (isFollowing) {
            titleView.setText(titleView.getContext().getString(ResourceIds.StringIds.following_label));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                buttonContainer.setBackground(ContextCompat.getDrawable(buttonContainer.getContext(), ResourceIds.DrawableIds.following_background));
            else
                buttonContainer.setBackgroundDrawable(ContextCompat.getDrawable(buttonContainer.getContext(), ResourceIds.DrawableIds.following_background));
        } else {
            titleView.setText(titleView.getContext().getString(ResourceIds.StringIds.follow_label));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                buttonContainer.setBackground(ContextCompat.getDrawable(buttonContainer.getContext(), ResourceIds.DrawableIds.follow_background));
            else
                buttonContainer.setBackgroundDrawable(ContextCompat.getDrawable(buttonContainer.getContext(), ResourceIds.DrawableIds.follow_background));
        }
    }

    /**
     * Each follow and unfollow helper sends one request with the built code and the user id. It
     * hands the result, together with the captured kind, code, name and target state, to
     * handleFollowResult.
     */
    private void followAuthor(final int type, final String code, final String name, final boolean isFollow, int userId) {
        AppContext.getInstance().getApiRequest().loadFollowing(getContext(), new ApiRequestManager.Callback<UserFollowInfo>() {
            @Override
            public void onResult(LoadResult<UserFollowInfo> result) {
                handleFollowResult(result, code, name, isFollow, type);
            }
        }, code, userId);
    }

    private void followPublisherMagazine(final int type, final String code, final String name, final boolean isFollow, int userId) {
        AppContext.getInstance().getApiRequest().loadFollowers(getContext(), new ApiRequestManager.Callback<UserFollowInfo>() {
            @Override
            public void onResult(LoadResult<UserFollowInfo> result) {
                handleFollowResult(result, code, name, isFollow, type);
            }
        }, code, userId);
    }

    private void followBook(final int type, final String code, final String name, final boolean isFollow, int userId) {
        AppContext.getInstance().getApiRequest().loadFollowStatus(getContext(), new ApiRequestManager.Callback<UserFollowInfo>() {
            @Override
            public void onResult(LoadResult<UserFollowInfo> result) {
                handleFollowResult(result, code, name, isFollow, type);
            }
        }, code, userId);
    }

    private void followPublisherBook(final int type, final String code, final String name, final boolean isFollow, int userId) {
        AppContext.getInstance().getApiRequest().loadFollowCount(getContext(), new ApiRequestManager.Callback<UserFollowInfo>() {
            @Override
            public void onResult(LoadResult<UserFollowInfo> result) {
                handleFollowResult(result, code, name, isFollow, type);
            }
        }, code, userId);
    }

    /**
     * The unfollow helpers have the same shape; isFollow arrives as false, so a success paints the
     * button as not following.
     */
    private void unfollowAuthor(final int type, final String code, final String name, final boolean isFollow, int userId) {
        AppContext.getInstance().getApiRequest().loadUnfollowAuthor(getContext(), new ApiRequestManager.Callback<UserFollowInfo>() {
            @Override
            public void onResult(LoadResult<UserFollowInfo> result) {
                handleFollowResult(result, code, name, isFollow, type);
            }
        }, code, userId);
    }

    private void unfollowPublisherMagazine(final int type, final String code, final String name, final boolean isFollow, int userId) {
        AppContext.getInstance().getApiRequest().loadFollowList(getContext(), new ApiRequestManager.Callback<UserFollowInfo>() {
            @Override
            public void onResult(LoadResult<UserFollowInfo> result) {
                handleFollowResult(result, code, name, isFollow, type);
            }
        }, code, userId);
    }

    private void unfollowBook(final int type, final String code, final String name, final boolean isFollow, int userId) {
        AppContext.getInstance().getApiRequest().loadFollowNames(getContext(), new ApiRequestManager.Callback<UserFollowInfo>() {
            @Override
            public void onResult(LoadResult<UserFollowInfo> result) {
                handleFollowResult(result, code, name, isFollow, type);
            }
        }, code, userId);
    }

    private void unfollowPublisherBook(final int type, final String code, final String name, final boolean isFollow, int userId) {
        AppContext.getInstance().getApiRequest().loadFollowData(getContext(), new ApiRequestManager.Callback<UserFollowInfo>() {
            @Override
            public void onResult(LoadResult<UserFollowInfo> result) {
                handleFollowResult(result, code, name, isFollow, type);
            }
        }, code, userId);
    }

    private void toggleFollow(int followType) {
        // A visible progress bar means a request is in flight, so a second tap is dropped until
        // handleFollowResult hides it.
        if (progressBar.getVisibility() == VISIBLE) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Needs a registered session with an account and token; the click handler in setModel
        // checks isRegistered before calling this.
        int userId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId();
        // Categories of the two book content types use the book helpers with kind 1; any other
        // content type uses the magazine helpers with kind 2. For example, id 42 for a magazine
        // category not yet followed calls followPublisherMagazine(2,
        // "42.item_of_categories_magazine", name, true, userId).
        if (followType == TYPE_SUBCATEGORY || followType == TYPE_CATEGORY) {
            if (category.getContentType() == ContentType.BOOK || category.getContentType() == ContentType.DISNEYBOOK) {
                if (isFollowing()) {
                    unfollowBook(1, category.getId() + ".item_of_categories_book", category.getName(), false, userId);
                } else {
                    followBook(1, category.getId() + ".item_of_categories_book", category.getName(), true, userId);
                }
            } else {
                if (isFollowing()) {
                    unfollowPublisherMagazine(2, category.getId() + ".item_of_categories_magazine", category.getName(), false, userId);
                } else {
                    followPublisherMagazine(2, category.getId() + ".item_of_categories_magazine", category.getName(), true, userId);
                }
            }
        } else if (followType == TYPE_PUBLISHER) {
            // Publishers use kind 4 in both branches: book content picks the publisher-book
            // helpers, and any other content picks the publisher-magazine ones, with a suffix that
            // names which.
            if (category.getContentType() == ContentType.BOOK || category.getContentType() == ContentType.DISNEYBOOK) {
                if (isFollowing()) {
                    unfollowPublisherBook(4, category.getId() + ".item_of_categories_fake.publisherbook.sub", category.getName(), false, userId);
                } else {
                    followPublisherBook(4, category.getId() + ".item_of_categories_fake.publisherbook.sub", category.getName(), true, userId);
                }
            } else {
                if (isFollowing()) {
                    unfollowPublisherMagazine(4, category.getId() + ".item_of_categories_fake.publishermagazine.sub", category.getName(), false, userId);
                } else {
                    followPublisherMagazine(4, category.getId() + ".item_of_categories_fake.publishermagazine.sub", category.getName(), true, userId);
                }
            }

        } else if (followType == TYPE_AUTHOR) {
            // Authors use kind 3, whatever the content type.
            if (isFollowing()) {
                unfollowAuthor(3, category.getId() + ".item_of_categories_fake.author.sub", category.getName(), false, userId);
            } else {
                followAuthor(3, category.getId() + ".item_of_categories_fake.author.sub", category.getName(), true, userId);
            }

        }
    }

    /**
     * Each call replaces any earlier click listener; the listener reads the field, so it acts on
     * the latest model.
     */
    public void setModel(final FollowTarget item) {
        this.category = item;
        updateButtonState(isFollowing(), buttonContainer, titleView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early, with no request and no progress bar, when ensureOnline reports
                // false for the target's activity.
                if (!LibraryUtils.ensureOnline(category.getActivity())) {
                    return;
                }
                if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    toggleFollow(category.getType());
                } else {
                    // Guests get a login-required toast and the shared loading state is switched
                    // off; no request is sent.
                    Toast.makeText(v.getContext(), ResourceIds.StringIds.login_required, Toast.LENGTH_LONG).show();
                    SettingManager.getInstance().getListener().setLoading(false);
                }
            }
        });
    }

    /**
     * SOURCE retention keeps this member-less marker out of class files and runtime reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FollowStateDef {
    }
}
