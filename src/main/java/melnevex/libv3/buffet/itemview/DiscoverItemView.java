/*
 * Card view for one catalog item in a discover list: it inflates its layout, caches child views,
 * and on each setInfo variant fills in title, subtitle and cover. The cover's strip is configured
 * from the item's and the current user's permission levels. Each setInfo also builds a new
 * BuffetActionHelper over the thumbnail and ends with the onInfoSet hook for subclasses. Tapping
 * the card opens the item through the app-wide download listener, and tapping the buy area shows
 * the buffet with whichever meta info the last setInfo stored.
 */
package melnevex.libv3.buffet.itemview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import melnevex.lib.storage.AppUtils;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaBookInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaMagazineInfo;
import melnevex.libv3.buffet.custom.BuffetActionHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.download.callback.DownloadListenerHolder;
import melnevex.libv3.download.callback.MagazineActions;
import melnevex.libv3.ui.base.ObBaseItemView;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;

public class DiscoverItemView extends ObBaseItemView<MagazineInfo>
{
    /**
     * Child views looked up once in initViews.
     */
    static class ViewHolder
    {
        protected ImageView thumbnail;
        private FrameLayout itemContainer;
        protected ImageView playButton;
        private V3BookImageViewCustom coverImage;
        private LinearLayout buyLayout;
        private TextView subtitleView, titleView;
    }

    /**
     * At most one of bookInfo and magazineInfo is non-null, depending on which setInfo ran last;
     * both are null after the MagazineInfo-only variants.
     */
    private MetaBookInfo bookInfo;
    private MetaMagazineInfo magazineInfo;
    protected MagazineInfo magazine;
    private Context context;
    private Activity activity;
    protected ViewHolder views;
    /**
     * Must be set before the card is tapped, since the container click calls it without a null
     * check.
     */
    protected MagazineActions quickActionListener;
    protected int itemType;
    BuffetActionHelper buffetHelper;

    /**
     * Inflates the layout straight into this view, then calls initViews, so subclass overrides of
     * getLayoutId and initViews run before the subclass's own field initializers.
     */
    public DiscoverItemView(Activity activity, int itemType)
    {
        super(activity);
        this.context = activity;
        this.itemType = itemType;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getLayoutId(), this, true);
        initViews();
    }

    /**
     * The returned layout must provide the view ids that initViews looks up.
     */
    protected int getLayoutId()
    {
        return ResourceIds.LayoutIds.item_discover;
    }

    public void setQuickActionListener(final MagazineActions listener)
    {
        quickActionListener = listener;
    }

    public void setInfo(final MagazineInfo magazine, final MetaMagazineInfo info, boolean renew)
    {
        magazineInfo = info;
        bookInfo = null;
        this.magazine = magazine;

        // With renew set and a non-zero permission level, the latest back issue name and image are
        // shown; otherwise the latest issue is shown. For renew true and level 0, the latest issue
        // is shown.
        if(renew && info.getPermissionLevel() != 0)
        {
            views.subtitleView.setText(info.getLatestBackIssueName());
        }
        else
        {
            views.subtitleView.setText(info.getLatestIssueName());
        }
        views.titleView.setText(info.getTitle());

        // The current user's permission level, which loadCover passes to the cover strip together
        // with the item's level.
        int stripperId = UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().getPermissionLevel();

        if(renew && info.getPermissionLevel() != 0)
            loadCover(info.getLatestBackIssueImageUrl(), info.getPermissionLevel(), stripperId, magazine.isDisney());
        else
            loadCover(info.getCoverImageUrl(), info.getPermissionLevel(), stripperId, magazine.isDisney());

        // A new helper on every bind, tied to the current magazine and thumbnail, so a recycled
        // card does not act on a previous item.
        this.buffetHelper = new BuffetActionHelper(this.context, this.views.thumbnail, itemType, this.magazine, activity);

        onInfoSet();
    }

    public void setInfo(final MagazineInfo magazine, final MetaBookInfo info, boolean renew)
    {
        bookInfo = info;
        magazineInfo = null;
        this.magazine = magazine;

        // Books show the author as subtitle and always use the regular cover.
        views.subtitleView.setText(info.getAuthor());
        views.titleView.setText(info.getTitle());

        int stripperId = UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().getPermissionLevel();
        loadCover(info.getCoverImageUrl(), info.getPermissionLevel(), stripperId, magazine.isDisney());

        this.buffetHelper = new BuffetActionHelper(this.context, this.views.thumbnail, itemType, this.magazine, activity);

        onInfoSet();
    }

    public void setInfo(final MagazineInfo magazine, boolean backIssue)
    {
        // A null magazine returns early and keeps the previous item's content and helper.
        if (magazine == null)
        {
            return;
        }
        this.magazine = magazine;
        bookInfo = null;
        magazineInfo = null;

        String title = (backIssue && magazine.getPermissionLevel() != 0) ? this.magazine.getLatestBackIssueName() : this.magazine.getLatestIssueName();
        // A missing or empty issue name falls back to the magazine's subtitle.
        if (title == null || title.isEmpty())
        {
            title = this.magazine.getSubTitle();
        }
        views.subtitleView.setText(title);
        views.titleView.setText(this.magazine.getTitle());

        int stripperId = UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().getPermissionLevel();

        if(backIssue && magazine.getPermissionLevel() != 0)
            loadCover(magazine.getLatestBackIssueImageUrl(), magazine.getPermissionLevel(), stripperId, magazine.isDisney());
        else
            loadCover(magazine.getImageUrl(), magazine.getPermissionLevel(), stripperId, magazine.isDisney());

        this.buffetHelper = new BuffetActionHelper(this.context, this.views.thumbnail, itemType, magazine, activity);

        onInfoSet();
    }

    @Override
    public void setInfo(MagazineInfo magazine)
    {
        this.magazine = magazine;
        bookInfo = null;
        magazineInfo = null;

        views.subtitleView.setText(magazine.getSubTitle());
        views.titleView.setText(magazine.getTitle());

        int stripperId = UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().getPermissionLevel();
        loadCover(magazine.getImageUrl(), magazine.getPermissionLevel(), stripperId, magazine.isDisney());

        this.buffetHelper = new BuffetActionHelper(this.context, this.views.thumbnail, itemType, this.magazine, activity);

        onInfoSet();
    }

    /**
     * Configures the strip first, then clears the bitmap so a recycled card does not show the
     * previous cover while Glide loads the new one. Glide center-crops the result, caches the
     * source data on disk and fades the image in.
     */
    private void loadCover(final String url, final int permissionLevel, int stripId, boolean disney)
    {
        views.coverImage.setStripperBuffet(permissionLevel, stripId, disney);
        views.coverImage.setImageBitmap(null);

        Glide.with(getContext()).load(url)
                .asBitmap().centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).animate(android.R.anim.fade_in).into(views.coverImage);
    }

    @Override
    protected void initViews()
    {
        // The constructor's call always takes the lookup branch, because views is still null then;
        // the tag branch applies only to later calls.
        if(views == null)
        {
            views = new ViewHolder();

            views.titleView = (TextView) findViewById(ResourceIds.ViewIds.title);
            views.subtitleView = (TextView) findViewById(ResourceIds.ViewIds.subtitle);
            views.thumbnail = (ImageView) findViewById(ResourceIds.ViewIds.thumbnail);
            views.coverImage = (V3BookImageViewCustom) findViewById(ResourceIds.ViewIds.cover_image);
            views.buyLayout = (LinearLayout) findViewById(ResourceIds.ViewIds.buy_layout);
            views.playButton = (ImageView) findViewById(ResourceIds.ViewIds.play_button);
            views.itemContainer = (FrameLayout) findViewById(ResourceIds.ViewIds.item_container);
        }
        else
        {
            views = (ViewHolder) this.getTag();
        }

        // Opens the item. It notifies the quick action listener, then stores the issue code
        // derived from the link on the magazine itself, since updatedContent is the same
        // reference. Finally it hands the item to the app-wide download listener.
        views.itemContainer.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                quickActionListener.onItemOpen();
                MagazineInfo updatedContent = magazine;
                updatedContent.setIssueCode(BookFileStorage.extractRelativePath(
                    magazine.getLink()));

                DownloadListenerHolder.getInstance().getListener().openMagazine(itemType,
                        updatedContent.getMagazineCode(),
                        updatedContent);
            }
        });

        views.buyLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The buffet is shown only when AppUtils.canPerformAction() allows it.
                if(AppUtils.canPerformAction())
                {
                    showBuffet();
                }
            }
        });
    }

    /**
     * Hook called at the end of every setInfo that completes, after the new BuffetActionHelper
     * exists.
     */
    protected void onInfoSet()
    {

    }

    private void showBuffet()
    {
        // Only the meta info set by the last setInfo call is non-null; the other is null.
        buffetHelper.setMetaInfo(bookInfo, magazineInfo);
        // The listener is read at show time, so a setQuickActionListener call made after setInfo
        // still takes effect.
        buffetHelper.setQuickActionListener(quickActionListener);
        buffetHelper.show();
    }
}
