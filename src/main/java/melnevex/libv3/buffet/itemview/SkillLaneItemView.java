/*
 * Binds a catalogue item to a cell of title, subtitle, badge and cover views held in a ViewHolder.
 * Each setInfo overload stores the magazine, keeps at most one of the two meta objects and nulls
 * the other, fills the texts, blanks the cover before loading a new one through Glide, and ends
 * with the onInfoSet hook. A click goes through only when AppUtils.canPerformAction returns true,
 * and it needs a prior setInfo call so that detailHelper exists.
 */
package melnevex.libv3.buffet.itemview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import melnevex.lib.storage.AppUtils;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaBookInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaMagazineInfo;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.buffet.custom.BuffetActionHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.download.callback.MagazineActions;
import melnevex.libv3.ui.base.ObBaseItemView;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;

/**
 * Grid or list cell for a catalogue item, showing title, subtitle and cover. A click opens the
 * item's detail through an BuffetActionHelper that is rebuilt on every setInfo call.
 */
public class SkillLaneItemView extends ObBaseItemView<MagazineInfo>
{

	protected ViewHolder		holder;
	protected MagazineInfo		magazine;

	/**
	 * Read at click time, not at setInfo, so a listener set after setInfo still reaches the
	 * helper.
	 */
	protected MagazineActions	quickActionListener;

	private MetaBookInfo		metaBookInfo;
	private MetaMagazineInfo	metaMagazineInfo;
	/**
	 * Passed unchanged to every BuffetActionHelper this view builds.
	 */
	protected int				position;

	BuffetActionHelper		detailHelper;
	private Context				context;
	private Activity			activity;


	public SkillLaneItemView(Activity context, int position)
	{
		super(context);
		this.context = context;
		this.activity = context;
		this.position = position;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true makes the layout's views children of this view, which the findViewById
		// calls in initViews depend on.
		inflater.inflate(getLayoutId(), this, true);

		initViews();
	}

	protected int getLayoutId()
	{
		return ResourceIds.LayoutIds.skill_lane_item;
	}

	@Override
	protected void initViews()
	{
		// The holder is built once from the inflated views; the click listener is attached on
		// every call, replacing any earlier one.
		if (holder == null)
		{
			holder = new ViewHolder();
			holder.titleView = (TextView) findViewById(ResourceIds.ViewIds.title_text);
			holder.subtitleView = (TextView) findViewById(ResourceIds.ViewIds.subtitle_text);
			holder.badgeView = (TextView) findViewById(ResourceIds.ViewIds.badge_text);

			holder.coverIcon = (ImageView) findViewById(ResourceIds.ViewIds.cover_icon);
			holder.coverView = (V3BookImageViewCustom) findViewById(ResourceIds.ViewIds.cover_image);
			holder.clickArea = (RelativeLayout) findViewById(ResourceIds.ViewIds.click_area);
		}
		else
		{
			holder = (ViewHolder) getTag();
		}

		holder.clickArea.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (AppUtils.canPerformAction())
				{
					openDetail();
				}
			}
		});
	}

	public void setQuickActionListener(MagazineActions quickActionListener)
	{
		this.quickActionListener = quickActionListener;
	}

	public void setInfo(MagazineInfo magazine, MetaMagazineInfo metaMagazineInfo,
	        boolean openBackIssue)
	{
		this.metaMagazineInfo = metaMagazineInfo;
		this.metaBookInfo = null;
		this.magazine = magazine;

		// A non-zero permission level on the meta object together with openBackIssue selects the
		// back-issue name; otherwise the latest issue name is shown.
		if (openBackIssue && (metaMagazineInfo.getPermissionLevel() != 0))
		{
			holder.subtitleView.setText(metaMagazineInfo.getLatestBackIssueName());
		}
		else
		{
			holder.subtitleView.setText(metaMagazineInfo.getLatestIssueName());
		}
		holder.titleView.setText(metaMagazineInfo.getTitle());
		// Load book image
		holder.coverView.setImageBitmap(null);
		// The cover is blanked first so the previous item's image is not shown while the new one
		// loads; the source is disk-cached and faded in.
		Glide.with(getContext())
				.load(metaMagazineInfo.getCoverImageUrl()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).animate(android.R.anim.fade_in).into(holder.coverView);

		detailHelper = new BuffetActionHelper(context, holder.coverIcon, position,
		        magazine, activity);
		onInfoSet();
	}

	public void setInfo(MagazineInfo magazine, MetaBookInfo metaBookInfo, boolean openBackIssue)
	{
		this.metaBookInfo = metaBookInfo;
		this.metaMagazineInfo = null;
		this.magazine = magazine;

		holder.subtitleView.setText(metaBookInfo.getAuthor());
		holder.titleView.setText(metaBookInfo.getTitle());

		UserSessionManager.getInstance().getUserSession().getAccount().getToken().getPermissionLevel();

		// Load book image
		holder.coverView.setImageBitmap(null);
		Glide.with(getContext())
				.load(metaBookInfo.getCoverImageUrl()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).animate(android.R.anim.fade_in).into(holder.coverView);

		detailHelper = new BuffetActionHelper(context, holder.coverIcon, position,
		        magazine, activity);
		onInfoSet();
	}


	/**
	 * Sets the cover's stripper state from the item's permission level, the user's permission
	 * level and the Disney flag before loading, which the meta-based overloads do not do.
	 */
	private void loadCover(String coverUrl, int permissionLevel, int userPermissionLv, boolean specialCollection)
	{
		holder.coverView.setStripperBuffet(permissionLevel, userPermissionLv, specialCollection);
		// Load book image
		holder.coverView.setImageBitmap(null);
		Glide.with(getContext())
				.load(coverUrl).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).animate(android.R.anim.fade_in).into(holder.coverView);
	}

	public void setInfo(MagazineInfo magazine, boolean openBackIssue)
	{
		// A null magazine returns before any field or view changes, so the cell keeps its previous
		// content and helper.
		if (magazine == null)
		{
			return;
		}

		this.magazine = magazine;
		this.metaBookInfo = null;
		this.metaMagazineInfo = null;
		String displayName;
		if (openBackIssue && (magazine.getPermissionLevel() != 0))
		{
			displayName = magazine.getLatestBackIssueName();
		}
		else
		{
			displayName = magazine.getLatestIssueName();
		}

		// Falls back to the subtitle when the chosen name is null or empty, e.g. openBackIssue
		// true with permission level 0 picks the latest issue name, and if that is empty the
		// subtitle is shown.
		if (displayName == null || displayName.isEmpty())
		{
			displayName = magazine.getSubTitle();
		}
		holder.subtitleView.setText(displayName);
		holder.titleView.setText(magazine.getTitle());

		int userPermissionLv = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getPermissionLevel();
		// Same condition as the name choice, so the back-issue image is always paired with the
		// back-issue name.
		if (openBackIssue && (magazine.getPermissionLevel() != 0))
		{
			loadCover(magazine.getLatestBackIssueImageUrl(), magazine.getPermissionLevel(), userPermissionLv, magazine.isDisney());
		}
		else
		{
			loadCover(magazine.getImageUrl(), magazine.getPermissionLevel(), userPermissionLv, magazine.isDisney());
		}


		detailHelper = new BuffetActionHelper(context, holder.coverIcon, position,
		        magazine, activity);
		onInfoSet();


	}

	@Override
	public void setInfo(final MagazineInfo magazine)
	{
		this.magazine = magazine;
		this.metaBookInfo = null;
		this.metaMagazineInfo = null;
		holder.subtitleView.setText(magazine.getSubTitle());
		holder.titleView.setText(magazine.getTitle());
		// Only this overload hides the badge and loads with a placeholder drawable.
		holder.badgeView.setVisibility(View.GONE);

		UserSessionManager.getInstance().getUserSession().getAccount().getToken().getPermissionLevel();
		// Load book image
		holder.coverView.setImageBitmap(null);

		Glide.with(getContext())
				.load(magazine.getImageUrl()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).animate(android.R.anim.fade_in).placeholder(ResourceIds.DrawableIds.cover_placeholder).into(holder.coverView);

		detailHelper = new BuffetActionHelper(context, holder.coverIcon, position,
		        magazine, activity);
		onInfoSet();
	}

	/**
	 * Runs after the texts, cover load and helper are set in every setInfo overload, but not on
	 * the null-magazine early return.
	 */
	protected void onInfoSet()
	{
		// Override if want to change something about additional to this
	}

	/**
	 * Both meta fields are passed as they are; only the one set by the last setInfo call is
	 * non-null.
	 */
	private void openDetail()
	{
		detailHelper.setMetaInfo(metaBookInfo, metaMagazineInfo);
		detailHelper.setQuickActionListener(quickActionListener);
		detailHelper.show();
	}


	/**
	 * ViewHolder that is used for this view
	 */
	static class ViewHolder
	{
		private TextView		titleView;
		private TextView		subtitleView;
		private TextView		badgeView;
		protected ImageView		coverIcon;
		private V3BookImageViewCustom	coverView;
		protected ImageView		secondIcon;
		private RelativeLayout	clickArea;
	}


}
