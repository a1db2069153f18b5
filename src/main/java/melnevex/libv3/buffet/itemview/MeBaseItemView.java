/*
 * Base for tiles that show a cover image with an access badge. setInfo stores the item, then calls
 * bindDetails and bindCover in that order. Subclasses must call bindCoverView with the id of a
 * MeMagazineImageView in their layout before a cover loads, since loading writes into that view.
 * Both cover paths load the URL as a bitmap through Glide, using the display options' loading
 * image as placeholder when there is one and a fade-in. They then compare the item's permission
 * level with the user's to set the badge on the cover view.
 */
package melnevex.libv3.buffet.itemview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;

import melnevex.lib.AppResources;
import melnevex.lib.ookbeeme.service.UserSessionManager;

public abstract class MeBaseItemView<T> extends LinearLayout {

    /**
     * Shared by every instance; runs the app's fade-in animation on the view once the bitmap is
     * shown.
     */
    private static final ViewPropertyAnimation.Animator fadeInListener = new ViewPropertyAnimation.Animator() {
        @Override
        public void animate(View view) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), AppResources.Anim.fade_in));
        }
    };
    private MeMagazineImageView coverView;
    /**
     * Only its loading image is used, as a placeholder; it stays null for views built from XML
     * until setDisplayOption is called.
     */
    private DisplayImageOptions displayOptions;
    private T info;

    public MeBaseItemView(Context context, DisplayImageOptions displayOptions) {
        super(context);
        this.displayOptions = displayOptions;
    }

    public MeBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void initViews();

    protected abstract void bindCover(T info);

    protected void bindCoverView(int coverId) {
        coverView = (MeMagazineImageView) findViewById(coverId);
    }

    /**
     * Disney items ignore levels: the Disney badge shows exactly when the user lacks Disney
     * access. Other items show no badge when the item's level is at or below the user's. Otherwise
     * they show the badge for levels 0 to 3 and none for any other value; e.g. level 2 against
     * user level 1 shows the level 2 badge. Only flags are set here; the cover draws them on its
     * next onDraw.
     */
    protected void applyCoverOverlay(int permissionLevel, int userLevel, boolean disney) {
        boolean isUserUnderDisney = false;
        try {
            isUserUnderDisney = UserSessionManager.getInstance().getUserSession().getAccount().getToken().hasDisneyContentAccess();
        }
        catch (NullPointerException e) {
            // treat the user as having no Disney access when the session data is missing
        }
        if (permissionLevel <= userLevel) {
            if (disney) {
                if (isUserUnderDisney) {
                    coverView.hideAllBadges();
                }
                else {
                    coverView.showDisneyBadge();
                }
            }
            else {
                // hide all badges --> not show
                coverView.hideAllBadges();
            }
        }
        else {
            if (disney) {
                if (isUserUnderDisney) {
                    coverView.hideAllBadges();
                }
                else {
                    coverView.showDisneyBadge();
                }
            }
            else {
                switch (permissionLevel) {
                    case 0:
                        coverView.showLevel0Badge();
                        break;
                    case 1:
                        coverView.showLevel1Badge();
                        break;
                    case 2:
                        coverView.showLevel2Badge();
                        break;
                    case 3:
                        coverView.showLevel3Badge();
                        break;
                    default:
                        coverView.hideAllBadges();
                }
            }
        }
    }

    /**
     * Does nothing until bindCoverView has found the cover.
     */
    public void setCoverAlpha(float alpha) {
        if (coverView != null) {
            coverView.setAlpha(alpha);
        }
    }

    public void setDisplayOption(DisplayImageOptions options) {
        this.displayOptions = options;
    }

    public void setImageViewCover(String coverUrl, int permissionLevel, boolean disney) {
        // -1 stays when the session chain is incomplete, so with a signed-out user even a level 0
        // item gets the level 0 badge.
        int userLevel = -1;
        try {
            userLevel = UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().getPermissionLevel();
        }
        catch (NullPointerException e) {
            // keep the default level when the session data is missing
        }
        this.loadCoverImage(coverUrl, permissionLevel, userLevel, disney);
    }

    private void loadCoverImage(String coverUrl, int permissionLevel, int userLevel, boolean disney) {
        BitmapRequestBuilder<String, Bitmap> requestBuilder = Glide.with(this.getContext())
                .load(coverUrl)
                .asBitmap();
        if (displayOptions != null && displayOptions.getImageOnLoading(getResources()) != null) {
            requestBuilder.placeholder(displayOptions.getImageOnLoading(getResources()));
        }
        requestBuilder.animate(fadeInListener);
        requestBuilder.into(coverView);

        applyCoverOverlay(permissionLevel, userLevel, disney);
    }

    protected void loadCover(String coverUrl, int permissionLevel, boolean disney) {
        this.loadCoverForUser(coverUrl, permissionLevel, disney);
    }

    private void loadCoverForUser(String coverUrl, int permissionLevel, boolean disney) {
        BitmapRequestBuilder<String, Bitmap> requestBuilder = Glide.with(this.getContext())
                .load(coverUrl)
                .asBitmap();
        if (displayOptions != null && displayOptions.getImageOnLoading(getResources()) != null) {
            requestBuilder.placeholder(displayOptions.getImageOnLoading(getResources()));
        }
        requestBuilder.animate(fadeInListener);
        requestBuilder.into(coverView);

        // Here the level is read with no fallback, so every link of the session chain must be
        // present when a subclass loads a cover.
        int userLevel = UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().getPermissionLevel();
        applyCoverOverlay(permissionLevel, userLevel, disney);
    }

    public T getInfo() {
        return info;
    }

    public void setInfo(T info) {
        this.info = info;
        this.bindDetails(info);
        this.bindCover(info);
    }

    protected abstract void bindDetails(T info);

}
