/*
 * Shows a popup menu anchored to a view, in one of two forms picked by the constructor: a row or
 * column of item views built one at a time by addItem, or a list view filled either from a tree of
 * items or from a flat list. In the tree, the user walks into children and back out again.
 * showAtAnchor measures the content and opens the popup above or below the anchor, on whichever
 * side has more room. It shrinks the scroll area when the content does not fit, points an arrow at
 * the anchor's centre and picks an entry animation. Clicks go to one ActionMenuItemListener, and
 * the tree list keeps the open level in currentItems and the route to it in navigationPath.
 */
package melnevex.lib.ui.custom.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppResources.ColorIds;
import melnevex.lib.AppResources.DrawableIds;
import melnevex.lib.AppResources.LayoutIds;
import melnevex.lib.AppResources.StringIds;
import melnevex.lib.AppResources.ViewIds;
import melnevex.lib.app.AppConfig;
import melnevex.lib.runtime.permission.PermissionRequest;

public class ActionMenu extends BasePopup implements PopupWindow.OnDismissListener {
	
	/**
	 * These codes serve both as layout mode, where only MODE_DEFAULT picks the horizontal layout,
	 * and as animation mode in applyAnimation.
	 */
	public static final int MODE_DEFAULT = 0;		

	public static final int MODE_FADE = 1;		
	
	public static final int MODE_ZOOM = 2;
	
	public static final int MODE_SLIDE = 3;
	
	public static final int MODE_SLIDE_UP = 4;
	
	public static final int MODE_AUTO = 5;
	
	/**
	 * MODE_FADE_ALT has the same value as MODE_FADE, so it selects the same animation and the same
	 * vertical layout.
	 */
	public static final int MODE_FADE_ALT = 1;
	
	/**
	 * Set only by the three-argument constructor; the tree and flat adapters use it to inflate
	 * their rows.
	 */
	private Context hostContext;

	private ActionMenuItemListener itemClickListener;
	private DismissListener dismissListener;

	private View rootView;
	private ImageView arrowUp;
	private ImageView arrowDown;
	private LayoutInflater inflater;
	private ViewGroup container;
	private ListView listView;
	private ScrollView scrollView;
	private ArrayAdapter<ActionMenuItem> adapter;

	private List<ActionMenuItem> items = new ArrayList<ActionMenuItem>();
	/**
	 * True only after a non-clickable item view from addItem has dismissed the popup; showAtAnchor
	 * resets it, and onDismiss uses it to keep such dismissals from the DismissListener.
	 */
	private boolean clickedItem;

	/**
	 * Zero means not measured yet; showAtAnchor fills it from the first measurement and reuses
	 * that width on every later show.
	 */
	private int popupWidth = 0;
	private int animationMode;
	private int layoutMode;
	/**
	 * insertIndex counts every child added to container, separators included, while itemCount
	 * counts only items and so equals each new item's index in items.
	 */
	private int insertIndex;
	private int itemCount;
	private boolean showArrows = true;
	private boolean autoDismiss = true;
	private boolean cancelable = true;
	
	/**
	 * Child indices leading from rootItems down to the level held in currentItems; empty at the
	 * root. Example: [2, 0] means currentItems is
	 * rootItems.get(2).getChildren().get(0).getChildren().
	 */
	private ArrayList<Integer> navigationPath = new ArrayList<Integer>();
	private List<ActionMenuItem> rootItems = new ArrayList<ActionMenuItem>();
	private List<ActionMenuItem> currentItems = new ArrayList<ActionMenuItem>();
	
	
	private List<ActionMenuItem> flatItems = new ArrayList<ActionMenuItem>();

	public ActionMenu(Context context) {
		// MODE_FADE is not MODE_DEFAULT, so this constructor builds the vertical layout.
		this(context, MODE_FADE);	
	}
	
	public ActionMenu(Context context, int layoutMode) {
		super(context);
		this.layoutMode = layoutMode;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every value other than MODE_DEFAULT gives the vertical layout; the animation starts as
		// MODE_AUTO whatever layout was chosen.
		if (this.layoutMode == MODE_DEFAULT) {
			inflateContainer(LayoutIds.popup_horizontal);
		} else {
			inflateContainer(LayoutIds.popup_vertical);
		}
		
		animationMode = MODE_AUTO;
		itemCount = 0;
	}
	
	/**
	 * The layout needs a list and the two arrows; one without a list falls back to
	 * LayoutIds.popup_list.
	 */
	public ActionMenu(Context context, int animationStyle, int layout) {
		// The mode is stored from animationStyle, and both branches below inflate the same given
		// layout, so the mode matters here only to later addItem calls.
		super(context);
		this.hostContext = context;
		this.layoutMode = animationStyle;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (this.layoutMode == MODE_DEFAULT) {
			inflateList(layout);
		} else {
			inflateList(layout);
		}
		
		animationMode = MODE_AUTO;
	}
	
	/**
	 * x is the anchor's centre, and arrowPos shifts it left by half the arrow width. Fixed modes
	 * choose only by onTop, while MODE_AUTO splits the display into quarters: with width 1080 the
	 * quarter is 270, so arrowPos 200 gets the left style, 500 the centre style and 900 the right
	 * style. MODE_DEFAULT has no case and leaves the window's style unchanged.
	 */
	private void applyAnimation(int displayWidth, int x, boolean onTop) {
		int arrowPos = x - arrowDown.getMeasuredWidth() / 2;
		
		switch (animationMode) {
			
		case MODE_FADE:
			window.setAnimationStyle(onTop ? ColorIds.anim_above_left : ColorIds.anim_below_left);
			break;
			
		case MODE_ZOOM:
			window.setAnimationStyle(onTop ? ColorIds.anim_above_right : ColorIds.anim_below_right);
			break;
			
		case MODE_SLIDE:
			window.setAnimationStyle(onTop ? ColorIds.anim_above_center : ColorIds.anim_below_center);
			break;
			
		case MODE_SLIDE_UP:
			window.setAnimationStyle(onTop ? ColorIds.anim_above_alt : ColorIds.anim_below_alt);
			break;
			
		case MODE_AUTO:
			int quarter = displayWidth/4;
			if (arrowPos <= quarter) {
				window.setAnimationStyle(onTop ? ColorIds.anim_above_left : ColorIds.anim_below_left);
			}
			
			else if (arrowPos > quarter && arrowPos < 3*(quarter)) {
				window.setAnimationStyle(onTop ? ColorIds.anim_above_center : ColorIds.anim_below_center);
			}
			
			else {
				window.setAnimationStyle(onTop ? ColorIds.anim_above_right : ColorIds.anim_below_right);
			}
			
		}
	}
	
	/**
	 * Only the purchased, remove-from-wishlist and three unavailable labels are recoloured; any
	 * other title keeps the colour the caller set. Titles are compared by equals against the
	 * current ActionPopupIds label values.
	 */
	private void applyTextColor(TextView view, String text) {
		if (text.equals(ActionPopupIds.purchasedLabel)) {
			view.setTextColor(Color.BLUE);
		}
		
		else if (text.equals(ActionPopupIds.removeFromWishlistLabel)) {
			view.setTextColor(Color.RED);
		}
		
		else if (text.equals(ActionPopupIds.getSampleUnavailableLabel) || text.equals(ActionPopupIds.wishlistUnavailableLabel) 
				|| text.equals(ActionPopupIds.previewUnavailableLabel)) {
			view.setTextColor(Color.GRAY);
		}
	}

	/**
	 * The given layout is kept only if it holds a view with the list id; otherwise popup_list
	 * replaces it before the list and arrows are looked up.
	 */
	private void inflateList(int res) {
		rootView = (ViewGroup) inflater.inflate(res, null);
		if (rootView.findViewById(ViewIds.list) == null) {
			rootView = (ViewGroup) inflater.inflate(LayoutIds.popup_list, null);
		}
		{
			listView = (ListView) rootView.findViewById(ViewIds.list);
			arrowUp = (ImageView) rootView.findViewById(ViewIds.arrow_up);
			arrowDown = (ImageView) rootView.findViewById(ViewIds.arrow_down);
			rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			setContentView(rootView);
		}
	}

	/**
	 * Builds the item-view form: container receives the views from addItem, and scrollView, when
	 * present, is what showAtAnchor shrinks to fit the screen.
	 */
	public void inflateContainer(int res) {
		rootView = (ViewGroup) inflater.inflate(res, null);
		container = (ViewGroup) rootView.findViewById(ViewIds.container);
		arrowUp = (ImageView) rootView.findViewById(ViewIds.arrow_up);
		arrowDown = (ImageView) rootView.findViewById(ViewIds.arrow_down);
		scrollView = (ScrollView) rootView.findViewById(ViewIds.scroller);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(rootView);
	}

	/**
	 * The arrow id picks which arrow points at the anchor; the other one is made INVISIBLE, so it
	 * still takes up its space. A left margin of x minus half the arrow width centres the arrow on
	 * x, e.g. x 350 and width 40 give a margin of 330.
	 */
	private void positionArrow(int arrow, int x) {
		View showArrow = (arrow == ViewIds.arrow_down ? arrowDown : arrowUp);
		View hideArrow = (arrow == ViewIds.arrow_down ? arrowUp : arrowDown);

		final int arrowWidth = arrowDown.getMeasuredWidth();

		if (showArrows) showArrow.setVisibility(View.VISIBLE);
		else showArrow.setVisibility(View.GONE);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
		param.leftMargin = x - arrowWidth / 2;

		hideArrow.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Makes the list both the root and the shown level, installs the tree adapter and routes
	 * clicks. Each click passes three gates in order: the permission check, the screen
	 * configuration check, then Back, leaf or branch handling.
	 */
	public void setRootItems(List<ActionMenuItem> items) {
		rootItems = items;
		currentItems = items;
		listView.setAdapter(createTreeAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
				final ActionMenuItem item = (ActionMenuItem)adapterView.getItemAtPosition(position);
				// For these types the popup closes first, and if storage permissions are missing
				// the request starts and the click goes no further.
				if (item.getType() == ActionPopupIds.ACTION_WISHLIST_UNAVAILABLE || item.getType() == ActionPopupIds.ACTION_SAMPLE_UNAVAILABLE ||
					item.getType() == ActionPopupIds.ACTION_SHARE ||
					item.getType() == ActionPopupIds.ACTION_EMAIL
					|| item.getType() == ActionPopupIds.TYPE_ITEM) {
					PermissionRequest request = new PermissionRequest(hostContext, hostContext.getString(StringIds.permission_rationale),
						PermissionRequest.STORAGE_PERMISSIONS);
				
					ActionMenu.this.dismiss();
					if (!request.hasPermissions()) {
						request.start();
					    return;
					}
				}
			
				// These types are a subset of the ones above, so the popup is already dismissed
				// when checkScreenConfig returning false stops the click.
				if (item.getType() == ActionPopupIds.ACTION_WISHLIST_UNAVAILABLE ||
					item.getType() == ActionPopupIds.ACTION_SHARE ||
					item.getType() == ActionPopupIds.ACTION_EMAIL
					|| item.getType() == ActionPopupIds.TYPE_ITEM) {
					if (AppConfig.getInstance().checkScreenConfig(
										AppConfig.getInstance().getCurrentActivity(), -1) == false)
						return;
				}
				
				// Back rebuilds the parent level by walking navigationPath from rootItems,
				// skipping the last index. Example: path [2, 0] walks only root index 2, so
				// currentItems becomes rootItems.get(2).getChildren() and the path becomes [2]. A
				// path of size 1 returns straight to the root.
				if (item.getType() == ActionPopupIds.TYPE_BACK) {
					if (navigationPath.size() == 1) {
						currentItems = rootItems;
						navigationPath.clear();
					} else {
						List<ActionMenuItem> nextItems = rootItems;
						
						for (int i=0; i<navigationPath.size()-1; i++) {
							nextItems = nextItems.get(navigationPath.get(i)).getChildren();
						}
						
						navigationPath.remove(navigationPath.size()-1);
						currentItems = nextItems;
					}
					
					createTreeAdapter();
				} else {
					// Rows showing the checking label or one of the unavailable labels are inert:
					// the click returns before the listener and the dismiss. position indexes
					// currentItems, the same list the adapter reads, so both refer to the same
					// row.
					if (item.getChildren().size() == 0) {
						String title = currentItems.get(position).getTitle();
						if (title.equals(ActionPopupIds.checkingWishlistLabel)) return;
						if (title.equals(ActionPopupIds.getSampleUnavailableLabel)) return;
						if (title.equals(ActionPopupIds.previewUnavailableLabel)) return;
						if (title.equals(ActionPopupIds.wishlistUnavailableLabel)) return;
						
						if (itemClickListener != null) {
							itemClickListener.onItemSelected(ActionMenu.this, position, currentItems.get(position).getType(), currentItems);
						}
						
						if (autoDismiss) ActionMenu.this.dismiss();
					} else {
						// Recording the index lets Back rebuild this level later. The installed
						// adapter reads currentItems on every call, so reassigning the field and
						// notifying the list at the end of the click redraws the new level.
						navigationPath.add(position);
						currentItems = currentItems.get(position).getChildren();
						createTreeAdapter();
					}
				}
				
				((ArrayAdapter<ActionMenuItem>)listView.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	/**
	 * Count and items come from currentItems at call time, not from the ArrayAdapter's own
	 * storage, so the adapter follows whatever level currentItems points to. Rows are recycled, so
	 * the code below sets each view's state in both directions.
	 */
	private ListAdapter createTreeAdapter() {
		return new ArrayAdapter<ActionMenuItem>(hostContext, 0) {

			@Override
			public ActionMenuItem getItem(int position) {
				return currentItems.get(position);
			}

			@Override
			public int getCount() {
				return currentItems.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = ((LayoutInflater) hostContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.popup_list_row, null);
                }
				
				TextView title = (TextView)convertView.findViewById(ViewIds.title);
				TextView subtitle = (TextView)convertView.findViewById(ViewIds.subtitle);
				ImageView icon = (ImageView)convertView.findViewById(ViewIds.icon);
				ImageView arrow = (ImageView)convertView.findViewById(ViewIds.arrow);
				ProgressBar progress = (ProgressBar)convertView.findViewById(ViewIds.progress);
				// Reset first because a recycled row can still carry a visible spinner from the
				// item it showed before.
				progress.setVisibility(View.INVISIBLE);
				
				if (currentItems.get(position).getType() == ActionPopupIds.TYPE_PURCHASE) {
					if (currentItems.get(position).getTitle().equals(ActionPopupIds.checkingWishlistLabel)) {
						progress.setVisibility(View.VISIBLE);
					} else {
						progress.setVisibility(View.INVISIBLE);
					}
				}
				
				// -1 is the ActionMenuItem default and means no explicit colour: start from a
				// fixed blue and let applyTextColor override it for status labels.
				if (currentItems.get(position).getTextColor() == -1) {
					title.setTextColor(Color.parseColor("#ff0099ff"));
					applyTextColor(title, currentItems.get(position).getTitle());
				} else {
					title.setTextColor(currentItems.get(position).getTextColor());
				}
				
				title.setTypeface(null, currentItems.get(position).getTextStyle());
				title.setText(currentItems.get(position).getTitle());
				
				if (currentItems.get(position).getChildren().size() == 0) {
					arrow.setVisibility(View.INVISIBLE);
				} else {
					arrow.setVisibility(View.VISIBLE);
				}
				
				// Every branch sets the arrow, so its final visibility depends on subtitleVisible
				// and showArrow, not on the child count checked above.
				if (currentItems.get(position).isSubtitleVisible()) {
					subtitle.setVisibility(View.VISIBLE);
					arrow.setVisibility(View.VISIBLE);
					subtitle.setText(currentItems.get(position).getSubtitle());
				} else if (currentItems.get(position).isShowArrow()) {
					subtitle.setVisibility(View.GONE);
					arrow.setVisibility(View.VISIBLE);
				} else {
					subtitle.setVisibility(View.GONE);
					arrow.setVisibility(View.INVISIBLE);
				}
				
				// A row titled "Back" gets light grey, unless the item's own background colour,
				// when not -1, overrides it just after.
				if (currentItems.get(position).getTitle().equals("Back")) {
					convertView.setBackgroundColor(Color.parseColor("#ffE6E6E6"));
				} else {
					convertView.setBackgroundColor(Color.TRANSPARENT);
				}
				
				if (currentItems.get(position).getBackgroundColor() != -1) {
					convertView.setBackgroundColor(currentItems.get(position).getBackgroundColor());
				}
				
				// The wishlist and purchased titles swap in fixed drawables, but only when the
				// item already has some icon; a null icon hides the image whatever the title.
				if (currentItems.get(position).getIcon() != null) {
					if (currentItems.get(position).getTitle().equals(ActionPopupIds.addToWishlistLabel)) {
						icon.setImageResource(DrawableIds.ic_wishlist_add);
					}
					
					else if (currentItems.get(position).getTitle().equals(ActionPopupIds.removeFromWishlistLabel)) {
						icon.setImageResource(DrawableIds.ic_wishlist_remove);
					}
					
					else if (currentItems.get(position).getTitle().equals(ActionPopupIds.purchasedLabel)) {
						icon.setImageResource(DrawableIds.ic_wishlist_remove);
					}
					
					else {
						icon.setImageDrawable(currentItems.get(position).getIcon());
					}
					
					icon.setVisibility(View.VISIBLE);
				} else {
					icon.setVisibility(View.GONE);
				}
				
				return convertView;
			}
		};
	}
	
	/**
	 * Reads flatItems live and shows only each item's title; the adapter is also kept in the
	 * adapter field.
	 */
	private ListAdapter createFlatAdapter() {
		adapter = new ArrayAdapter<ActionMenuItem>(hostContext, 0) {

			@Override
			public ActionMenuItem getItem(int position) {
				return flatItems.get(position);
			}

			@Override
			public int getCount() {
				return flatItems.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = ((LayoutInflater) hostContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.popup_list_row, null);
				
				TextView title = (TextView)convertView.findViewById(ViewIds.title);	
				title.setText(flatItems.get(position).getTitle());
				
				return convertView;
			}
		};
		
		return adapter;
	}

	public void setAnimationMode(int mode) {
		animationMode = mode;
	}
	
	/**
	 * Retitles only the first TYPE_PURCHASE row of the shown level; 404, the same value as
	 * ActionPopupIds.NOT_FOUND, marks that no such row exists, and the method then does nothing.
	 * On redraw the new title also changes that row's icon and colour through the tree adapter's
	 * title checks.
	 */
	public void setWishlisted(boolean wishlisted) {
		int itemIndex = 404;
		
		for (int i=0; i<currentItems.size(); i++) {
			if (currentItems.get(i).getType() == ActionPopupIds.TYPE_PURCHASE) {
				itemIndex = i;
				break;
			}
		}
		
		if (itemIndex == 404) return;
		if (wishlisted) {
			currentItems.get(itemIndex).setTitle(ActionPopupIds.removeFromWishlistLabel);
		} else {
			currentItems.get(itemIndex).setTitle(ActionPopupIds.addToWishlistLabel);
		}
		
		((ArrayAdapter<ActionMenuItem>)listView.getAdapter()).notifyDataSetChanged();
	}
	
	public void setItemClickListener(ActionMenuItemListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Also registers this menu as the window's dismiss listener, so onDismiss runs only once this
	 * has been called.
	 */
	public void setDismissListener(DismissListener listener) {
		setOnDismissListener(this);
		dismissListener = listener;
	}
	
	/**
	 * Every call re-runs prepareWindow and recomputes the position against the anchor's current
	 * place on screen.
	 */
	public void showAtAnchor(View v) {
		prepareWindow();
		// This has to come after prepareWindow, which always turns outside touch on, so that
		// cancelable decides the final value.
		window.setOutsideTouchable(cancelable);

		clickedItem = false;
		int xPos, yPos, arrowPos;

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		Rect anchor = new Rect(location[0], location[1], location[0]+v.getWidth(), location[1]+v.getHeight());

		rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final int rootHeight = rootView.getMeasuredHeight();

		if (popupWidth == 0) {
			popupWidth = rootView.getMeasuredWidth();
		}

		final int screenWidth = windowManager.getDefaultDisplay().getWidth();
		final int screenHeight = windowManager.getDefaultDisplay().getHeight();

		// Example: screen width 1080, anchor left 900 and width 100, popup width 400. Since
		// 900+400 exceeds 1080, the right edges line up: xPos is 900-(400-100)=600, clamped at 0
		// for wide popups, and arrowPos is 950-600=350.
		if ( (anchor.left+popupWidth) > screenWidth ) {
			xPos = anchor.left - (popupWidth-v.getWidth());
			if (xPos < 0) xPos = 0;
			
			arrowPos = anchor.centerX()-xPos;
		}

		else {
			// An anchor wider than the popup centres the popup on it; otherwise the left edges
			// line up.
			if (v.getWidth() > popupWidth) {
				xPos = anchor.centerX()-(popupWidth/2);
			} else {
				xPos = anchor.left;
			}
			
			arrowPos = anchor.centerX()-xPos;
		}

		// The popup opens above when there is more room above the anchor than below it; a tie
		// opens it below.
		boolean onTop = (anchor.top>screenHeight-anchor.bottom) ? true : false;
		if (onTop) {
			// When the popup is too tall for the space above, it is pinned near the top at y 15,
			// and the scroll or list height is capped at anchor.top minus the anchor's height.
			if (rootHeight > anchor.top) {
				yPos = 15;
				ViewGroup.LayoutParams scrollLayoutParams = scrollView != null?scrollView.getLayoutParams():listView.getLayoutParams();
				scrollLayoutParams.height = anchor.top - v.getHeight();
			}
			else {
				yPos = anchor.top - rootHeight;
			}
		} else {
			yPos = anchor.bottom;
			
			// Below the anchor, the scroll or list height is capped at the room left down to the
			// screen bottom.
			if (rootHeight>screenHeight-anchor.bottom) {
				ViewGroup.LayoutParams scrollLayoutParams = scrollView != null?scrollView.getLayoutParams():listView.getLayoutParams();
				scrollLayoutParams.height = screenHeight-anchor.bottom;
			}
		}

		// A popup above the anchor shows the downward arrow, and a popup below it the upward one.
		positionArrow((onTop ? ViewIds.arrow_down : ViewIds.arrow_up), arrowPos);
		applyAnimation(screenWidth, anchor.centerX(), onTop);
		window.showAtLocation(v, Gravity.NO_GRAVITY, xPos, yPos);
	}
		
	@Override
	public void onDismiss() {
		// clickedItem is true when a non-clickable item view closed the popup; the item listener
		// has already heard that click.
		if (!clickedItem) {
			if (dismissListener != null) dismissListener.onDismiss();
		}
	}
	
	/**
	 * Appends one item view to container for the item-view form. index captures the item's
	 * position in items for the click handler, which holds because items and itemCount grow only
	 * here. Example with the horizontal layout: item 0 at child 0, separator at 1, item 1 at 2,
	 * separator at 3, item 2 at 4.
	 */
	public void addItem(ActionMenuItem action) {
		items.add(action);
		
		final String title = action.getTitle();
		final Drawable icon = action.getIcon();
		final int index = itemCount;
		final int type = action.getType();

		View container;
		if (layoutMode == MODE_DEFAULT) {
			container = inflater.inflate(LayoutIds.action_item_horizontal, null);
		} else {
			container = inflater.inflate(LayoutIds.action_item_vertical, null);
		}

		ImageView image = (ImageView) container.findViewById(ViewIds.item_icon);
		TextView text = (TextView) container.findViewById(ViewIds.item_title);

		if (icon != null) {
			image.setImageDrawable(icon);
		} else {
			image.setVisibility(View.GONE);
		}

		if (title != null) {
			text.setText(title);
		} else {
			text.setVisibility(View.GONE);
		}

		container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemSelected(ActionMenu.this, index, type, null);
				}

				// Clickable items leave the popup open after notifying the listener; others set
				// clickedItem before dismissing, so the DismissListener is skipped.
				if (!getActionItem(index).isClickable()) {
					clickedItem = true;
					dismiss();
				}
			}

		});

		container.setFocusable(true);
		container.setClickable(true);

		// Separator between items in the default layout
		if (layoutMode == MODE_DEFAULT) {
			// Separators go before every item except the first, and only in the horizontal layout.
			if (itemCount != 0) {
				View seperator = inflater.inflate(LayoutIds.action_separator, null);
				seperator.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				seperator.setPadding(5, 0, 5, 0);
				
				this.container.addView(seperator, insertIndex);
				insertIndex++;
			}
		}
		
		this.container.addView(container, insertIndex);
		itemCount++;
		insertIndex++;		
	}

	public ActionMenuItem getActionItem(int index) {
		return items.get(index);
	}
	
	public ActionMenuItem getFlatItem(int index) {
		return flatItems.get(index);
	}
	
	public void setShowArrows(boolean show) {
		showArrows = show;
	}

	/**
	 * With false, choosing a leaf of the tree list leaves the menu open.
	 */
	public void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}

	/**
	 * With false, touches outside the menu no longer close it.
	 */
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}
	
	/**
	 * Installs a title-only list. A click disables the tapped row view, passes its position, its
	 * type and the whole flat list to the listener, and then always dismisses.
	 */
	public void setFlatItems(List<ActionMenuItem> items) {
		flatItems = items;
		listView.setAdapter(createFlatAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
				view.setEnabled(false);
				final ActionMenuItem item = (ActionMenuItem)adapterView.getItemAtPosition(position);
				
				if (itemClickListener != null) {
					itemClickListener.onItemSelected(ActionMenu.this, position, flatItems.get(position).getType(), flatItems);
				}
				
				ActionMenu.this.dismiss();
				
			}
		});
	}
	
	/**
	 * pos is the index in the shown list or the addItem index; items is the shown tree level, the
	 * flat list, or null for addItem views.
	 */
	public static interface ActionMenuItemListener {
		public void onItemSelected(ActionMenu source, int pos, int actionId, List<ActionMenuItem> items);
	}

	public static interface DismissListener {
		public void onDismiss();
	}
}
