/*
 * Shows an anchored popup whose single ListView swaps adapters among widgets, audio categories,
 * follow entries, chat items and menu actions. Widget and category lists drill into sublists on
 * click, and the back button rebuilds the parent list; leaf clicks report to the title and seller
 * listeners, then dismiss the popup. Callers build it on an anchor view, set listeners and data,
 * then call showPopup, which places the window above or below the anchor with an arrow and an
 * animation. The popup window, anchor view, window manager, prepare and dismiss are inherited from
 * BaseDialog, and every instance shares the static isLoadingMore flag.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.DisplayUtils;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ui.dialog.BaseDialog;
import melnevex.lib.ui.custom.popup.ActionMenuItem;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener.ShopItemListener;
import melnevex.libv3.listener.UserFollowListener;
import melnevex.libv3.listener.WidgetItemListener;
import melnevex.libv3.service.shop.GetUserFollowInfo;
import melnevex.libv3.service.shop.ItemChatInfo;
import melnevex.libv3.service.shop.ReviewsItem;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.WidgetInfoOrderComparator;

public class TopSellerPopup extends BaseDialog {
    public static final int LOAD_IDLE = 0;
    public static final int LOAD_BUSY = 1;
    public static final int LOAD_DONE = 2;
    /**
     * Anchor modes stored in positionMode; applyAnimation maps each to an animation style, and
     * ANCHOR_AUTO picks left, centre or right from where the anchor's centre falls on screen.
     */
    protected static final int ANCHOR_TOP = 1;
    protected static final int ANCHOR_BOTTOM = 2;
    protected static final int ANCHOR_CENTER = 3;
    protected static final int ANCHOR_SIDE = 4;
    protected static final int ANCHOR_AUTO = 5;
    public static int lastScrollPosition = 0;
    public static boolean isEndReached = false;
    /**
     * Static, so a pending load in one popup blocks load-more in every other instance until
     * addChatItems is called with false.
     */
    public static boolean isLoadingMore = false;
    private Context context;
    private final View contentView;
    private final LayoutInflater inflater;
    private ListView listView;
    private LinearLayout container;
    private ImageView arrowLeft, arrowRight;
    private List<WidgetInfo> widgets = new ArrayList<>();
    private List<AudioBookInfo2> categories = new ArrayList<>();
    private WidgetItemListener titleListener;
    private UserFollowListener followListener;
    private LoadMoreListener loadMoreListener;
    /**
     * Set by the three-argument constructor; when false, positionArrow hides both arrows.
     */
    private boolean showImages = false;
    private List<GetUserFollowInfo> followList;
    private List<ActionMenuItem> menuItems = new ArrayList<>();
    private List<ReviewsItem> reviewList;
    private ShopItemListener sellerListener;
    private Button backButton;
    private View parentView;
    /**
     * True while a top-level widget list is shown; cleared on drill-down and passed to
     * ShopItemListener.onSelectItem.
     */
    private boolean isTopLevel = true;
    /**
     * Set only by the two-argument constructor; showPopup then skips resizeContainer, because such
     * layouts have no container bound.
     */
    private boolean usesCustomLayout = false;
    /**
     * Holds one of the ANCHOR_ constants; any value that matches none of them leaves
     * applyAnimation without setting a style.
     */
    private int positionMode;
    private ArrayAdapter<GetUserFollowInfo> followAdapter;
    private List<ItemChatInfo> chatItems = new ArrayList<>();
    private ArrayAdapter<ItemChatInfo> chatAdapter;
    private TextView titleView;
    private ArrayAdapter<ActionMenuItem> menuAdapter;

    /**
     * The adapter reads the menuItems field at draw time, so that field must be assigned first; a
     * fresh row is inflated for every position instead of reusing convertView.
     */
    private ListAdapter createMenuAdapter() {
        menuAdapter = new ArrayAdapter<ActionMenuItem>(context, 0) {
            @Override
            public ActionMenuItem getItem(int position) {
                return menuItems.get(position);
            }

            @Override
            public int getCount() {
                return menuItems.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceIds.LayoutIds.item_popup_row, null);
                TextView textView = (TextView) convertView.findViewById(ResourceIds.ViewIds.text_title);
                textView.setText(menuItems.get(position).getTitle());
                return convertView;
            }
        };
        return menuAdapter;
    }

    /**
     * Rows come from the chatItems field, not from the argument, so addChatItems followed by
     * refreshChatList or reloadChatItems updates what is shown; ChatItem views are reused when the
     * list recycles them.
     */
    private void showChatList(List<ItemChatInfo> list) {
        chatAdapter = new ArrayAdapter<ItemChatInfo>(context, 0) {
            @Override
            public int getCount() {
                return chatItems.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = new ChatItem(getContext());
                }

                ((ChatItem) convertView).setInfo(chatItems.get(position));

                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };

        listView.setAdapter(chatAdapter);
    }

    /**
     * FollowAdapter keeps this same list object, so removeFollowAt's removal from followList
     * appears after notifyDataSetChanged.
     */
    private void displayFollowList(List<GetUserFollowInfo> list) {
        followAdapter = (new FollowAdapter(this, context,
                0, list));
        listView.setAdapter(followAdapter);
    }

    /**
     * Reached from FollowClickListener; setFollowListener must have run before any follow control
     * is tapped.
     */
    final void onFollowClicked(GetUserFollowInfo info, int position) {
        followListener.onFollowChanged(info, position);
    }

    private void initViews(int layoutId) {
        // The list layouts, the two popup ones and the three its callers pass, get the list,
        // container, back button and title bound; with any other layout id those stay null.
        if (layoutId == ResourceIds.LayoutIds.popup_list || layoutId == ResourceIds.LayoutIds.popup_list_secondary
                || layoutId == ResourceIds.LayoutIds.top_seller_popup || layoutId == ResourceIds.LayoutIds.ba || layoutId == ResourceIds.LayoutIds.author_popup_follow) {
            // List layouts place themselves automatically, and the back button starts invisible
            // until a drill-down shows it.
            positionMode = TopSellerPopup.ANCHOR_AUTO;
            listView = (ListView) contentView.findViewById(ResourceIds.ViewIds.list_view);
            container = (LinearLayout) contentView.findViewById(ResourceIds.ViewIds.container);
            backButton = (Button) contentView.findViewById(ResourceIds.ViewIds.back_button);
            backButton.setVisibility(View.INVISIBLE);
            titleView = (TextView) contentView.findViewById(ResourceIds.ViewIds.title);
        }
    }

    /**
     * Replaces the back button's handler with one that redisplays the given parent list, so the
     * handler points at the list the latest drill-down left.
     */
    private void setupCategoryBack(final List<AudioBookInfo2> categoryList) {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryList.size() > 0 && categoryList != null)
                    isTopLevel = true;
                backButton.setVisibility(View.GONE);
                showCategories(categoryList);
            }
        });
    }

    /**
     * Widget counterpart of setupCategoryBack; it re-sorts the parent list with
     * WidgetInfoOrderComparator before showing it again.
     */
    private void setupWidgetBack(final List<WidgetInfo> widgetList) {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (widgetList.size() > 0 && widgetList != null)
                    isTopLevel = true;
                backButton.setVisibility(View.GONE);
                sortWidgets(widgetList);
                showWidgets(widgetList);
            }
        });
    }

    /**
     * Picks the popup window's animation style from positionMode and from whether the popup opens
     * above the anchor (isUp).
     */
    private void applyAnimation(int screenW, int clickX, boolean isUp) {
        switch (positionMode) {
            case ANCHOR_TOP:
                popupWindow.setAnimationStyle(isUp ? ResourceIds.StyleIds.PopupUpLeft : ResourceIds.StyleIds.PopupDownLeft);
                break;
            case ANCHOR_BOTTOM:
                popupWindow.setAnimationStyle(isUp ? ResourceIds.StyleIds.PopupUpRight : ResourceIds.StyleIds.PopupDownRight);
                break;
            case ANCHOR_CENTER:
                popupWindow.setAnimationStyle(isUp ? ResourceIds.StyleIds.PopupUp : ResourceIds.StyleIds.PopupDown);
                break;
            case ANCHOR_SIDE:
                popupWindow.setAnimationStyle(isUp ? ResourceIds.StyleIds.PopupUpSide : ResourceIds.StyleIds.PopupDownSide);
                break;
            case ANCHOR_AUTO:
                // Example for ANCHOR_AUTO: screenW 1080 gives thirds 270. With a 40 px arrow and
                // clickX 300, arrowPos is 280, which lies between 270 and 810, so the centred
                // PopupUp or PopupDown style is used. clickX 100 gives 80, which selects the left
                // style.
                int thirds = screenW / 4;
                int arrowPos = (clickX - arrowRight.getMeasuredWidth() / 2);

                if (arrowPos <= thirds) {
                    popupWindow.setAnimationStyle(isUp ? ResourceIds.StyleIds.PopupUpLeft : ResourceIds.StyleIds.PopupDownLeft);
                } else if (arrowPos > thirds && arrowPos < thirds * 3) {
                    popupWindow.setAnimationStyle(isUp ? ResourceIds.StyleIds.PopupUp : ResourceIds.StyleIds.PopupDown);
                } else {
                    popupWindow.setAnimationStyle(isUp ? ResourceIds.StyleIds.PopupUpRight : ResourceIds.StyleIds.PopupDownRight);
                }
                break;
        }
    }

    // Sizes the list container to a share of the space above or below the anchor
    private void resizeContainer() {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int topY = location[1];
        int viewH = anchorView.getHeight();
        int screenHeightDp = context.getResources().getConfiguration().screenHeightDp;
        int screenHeightPx = DisplayUtils.dpToPx(screenHeightDp, context);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        // Example on a 2000 px screen: an anchor at topY 1200 with height 100 lies in the lower
        // half, so the height becomes (1200 + 100) * 0.7 = 910. At topY 300 it becomes (2000 -
        // 400) * 0.9 = 1440. The multiply by a double truncates back to int.
        if (topY > screenHeightPx / 2) {
            layoutParams.height = (topY + viewH);
            layoutParams.height *= 0.7;
        } else {
            layoutParams.height = (screenHeightPx - (topY + viewH));
            layoutParams.height *= 0.9;
        }
        container.setLayoutParams(layoutParams);
    }

    private void hideBackButton() {
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * arrowRight holds the arrow_up view and arrowLeft the arrow_down view. posX is the arrow's
     * centre measured from the popup's left edge, so the left margin is moved back by half the
     * arrow width.
     */
    private void positionArrow(int arrowId, int posX) {

        View showArrow = (arrowId == ResourceIds.ViewIds.arrow_up) ? arrowRight : arrowLeft;
        View hideArrow = (arrowId == ResourceIds.ViewIds.arrow_up) ? arrowLeft : arrowRight;

        // Layouts without arrows, such as those given to the two-argument constructor, leave both
        // fields null, so positioning is skipped.
        if (arrowLeft == null || arrowRight == null)
            return;

        final int arrowWidth = arrowRight.getMeasuredWidth();

        if (showImages) {
            showArrow.setVisibility(View.VISIBLE);
        } else{
            showArrow.setVisibility(View.GONE);
        }

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
        param.leftMargin = posX - arrowWidth / 2;
        hideArrow.setVisibility(View.GONE);

    }

    private void sortWidgets(List<WidgetInfo> widgetList) {
        Collections.sort(widgetList, new WidgetInfoOrderComparator());
    }

    /**
     * Empties only the backing list; the list view changes once refreshChatList or reloadChatItems
     * runs.
     */
    public void clearChatItems() {
        chatItems.clear();
    }

    /**
     * The new adapter reads the caller's list directly, so sorting that list reorders its rows on
     * the next redraw.
     */
    public void showWidgets(final List<WidgetInfo> widgetList) {

        final ArrayAdapter<WidgetInfo> adapter = new ArrayAdapter<WidgetInfo>(context, 0) {
            @Override
            public WidgetInfo getItem(int position) {
                return widgetList.get(position);
            }

            @Override
            public int getCount() {
                return widgetList.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    convertView = ((LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(ResourceIds.LayoutIds.item_popup_row, null);
                }

                TextView textView = (TextView) convertView.findViewById(ResourceIds.ViewIds.text_title);
                textView.setText(getItem(position).getTitle());

                ImageView imageView = (ImageView) convertView.findViewById(ResourceIds.ViewIds.image_more);
                if (getItem(0) != null) {
                    imageView.setVisibility(View.INVISIBLE);
                }

                // A nonempty sublist shows the more icon, marking rows that drill down on click;
                // an empty sublist hides it.
                if (getItem(position).getSubListSubwidgets() != null) {
                    if (getItem(position).getSubListSubwidgets().size() > 0) {
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }

                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drill-down: the back handler is set to return to widgetList, then the sublist is
                // sorted and shown in its place.
                if ((adapter.getItem(position).getSubListSubwidgets() != null)
                        && (adapter.getItem(position).getSubListSubwidgets().size() > 0)) {
                    backButton.setVisibility(View.VISIBLE);
                    setupWidgetBack(widgetList);
                    isTopLevel = false;
                    sortWidgets(adapter.getItem(position).getSubListSubwidgets());
                    showWidgets(adapter.getItem(position).getSubListSubwidgets());
                } else {
                    // Leaf click: the title goes to titleListener. An item titled exactly "All" is
                    // then reported through onSelectItem with the current level, any other through
                    // onDeleteItem with its id, and the popup is dismissed. Both listeners must be
                    // set beforehand.
                    sortWidgets(widgetList);
                    titleListener.onItemClick(adapter.getItem(position).getTitle());
                    if (adapter.getItem(position).getTitle().equals("All")) {
                        sellerListener.onSelectItem(adapter.getItem(position).getId(),isTopLevel);

                    } else {
                        sellerListener.onDeleteItem(adapter.getItem(position).getId());
                    }
                    dismiss();
                }
            }
        });
    }

    /**
     * Category counterpart of showWidgets: rows flagged by isWidgetsIncluded drill into
     * getWidgets(), and leaf clicks pass the title to titleListener and the link URL to
     * onDeleteItem before dismissing.
     */
    public void showCategories(final List<AudioBookInfo2> categoryList) {

        final ArrayAdapter<AudioBookInfo2> adapter = new ArrayAdapter<AudioBookInfo2>(context, 0) {
            @Override
            public AudioBookInfo2 getItem(int position) {
                return categoryList.get(position);
            }

            @Override
            public int getCount() {
                return categoryList.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    convertView = ((LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(ResourceIds.LayoutIds.item_popup_row, null);
                }

                TextView textView = (TextView) convertView.findViewById(ResourceIds.ViewIds.text_title);
                textView.setText(getItem(position).getTitle());

                ImageView imageView = (ImageView) convertView.findViewById(ResourceIds.ViewIds.image_more);
                if (getItem(0) != null) {
                    imageView.setVisibility(View.INVISIBLE);
                }

                if (getItem(position).isWidgetsIncluded()) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }

                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.getItem(position).isWidgetsIncluded()) {
                    backButton.setVisibility(View.VISIBLE);
                    setupCategoryBack(categoryList);
                    isTopLevel = false;
                    showCategories(adapter.getItem(position).getWidgets());
                } else {
                    titleListener.onItemClick(adapter.getItem(position).getTitle());
                    sellerListener.onDeleteItem(adapter.getItem(position).getLinkUrl());
                    dismiss();
                }
            }
        });
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * chatAdapter exists only after reloadChatItems has built it.
     */
    public void refreshChatList() {
        chatAdapter.notifyDataSetChanged();
    }

    public void showMenuItems(List<ActionMenuItem> menuList) {
        menuItems = menuList;

        listView.setAdapter(createMenuAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setEnabled(false);
                ActionMenuItem item = (ActionMenuItem) parent.getItemAtPosition(position);
            }
        });
    }

    public void setPositionMode(int pos) {
        positionMode = pos;
    }

    /**
     * Builds a new chat adapter over chatItems and attaches it to the list.
     */
    public void reloadChatItems() {
        showChatList(chatItems);
    }

    public void setFollowListener(UserFollowListener followListener) {
        this.followListener = followListener;
    }

    public void setTitleListener(WidgetItemListener listener) {
        titleListener = listener;
    }

    /**
     * Shows the category list from the top and hides the back button; isTopLevel keeps its current
     * value.
     */
    public void setCategories(List<AudioBookInfo2> categories) {
        this.categories = categories;
        hideBackButton();
        showCategories(this.categories);
    }

    /**
     * Returns to the top level: isTopLevel is reset, the back button hidden and the list rebuilt
     * in the order given, while sublists are sorted when entered.
     */
    public void setWidgets(List<WidgetInfo> widgets) {
        this.isTopLevel = true;
        this.widgets = widgets;
        hideBackButton();
        showWidgets(this.widgets);
    }

    /**
     * Appends without refreshing the view; passing false clears the shared loading flag, so the
     * scroll listener can request the next batch.
     */
    public void addChatItems(List<ItemChatInfo> chatItems, boolean isLoadingMore) {
        TopSellerPopup.isLoadingMore = isLoadingMore;
        this.chatItems.addAll(chatItems);
    }

    /**
     * Keeps the caller's list object, which removeFollowAt later changes.
     */
    public void setFollowList(List<GetUserFollowInfo> followList) {
        this.followList = followList;
        displayFollowList(followList);
    }

    public void applySelector() {
        if (listView != null) {
            listView.setSelector(context.getResources().getDrawable(ResourceIds.DrawableIds.list_selector));
        }
    }

    /**
     * pos must be a valid index into followList, and an empty list is left as it is; followAdapter
     * exists only after setFollowList.
     */
    public void removeFollowAt(int pos) {
        if (followList.isEmpty()) {
            return;
        }

        followList.remove(pos);
        followAdapter.notifyDataSetChanged();
    }

    public void attachScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: 10 rows, with the first visible at 6 and 4 visible, gives 6 + 4 = 10,
                // so loadMore(10, 5, true) runs. The flag set first blocks repeat calls from later
                // scroll events until addChatItems resets it, and an empty list (total 0) never
                // triggers a load.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && !isLoadingMore && totalItemCount != 0) {
                    isLoadingMore = true;
                    loadMoreListener.loadMore(totalItemCount, 5, isLoadingMore);
                }
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setSellerListener(ShopItemListener sellerListener) {
        this.sellerListener = sellerListener;
    }

    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    /**
     * Sizes, measures and places the popup, then shows it at absolute screen coordinates taken
     * from the anchor's on-screen location.
     */
    public void showPopup() {

        if (!usesCustomLayout) {
            resizeContainer();
        }

        prepare();
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        boolean isUp = true;
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1]
                + anchorView.getHeight());

        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView.measure(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final int popupHeight = contentView.getMeasuredHeight();
        final int popupWidth = contentView.getMeasuredWidth();

        final int screenW = windowManager.getDefaultDisplay().getWidth();
        final int screenH = windowManager.getDefaultDisplay().getHeight();

        int posX;
        // If the popup would run off the right edge, it is aligned to the anchor's right edge. For
        // example, an anchor at left 900 and 100 wide, with a 400 px popup on a 1080 screen, gives
        // posX 600 and a right edge at 1000. Otherwise it is centred under a wider anchor or
        // aligned to the anchor's left edge.
        if (anchorRect.left + popupWidth > screenW) {
            posX = anchorRect.left - (popupWidth - anchorView.getWidth());
        } else {
            if (anchorView.getWidth() > popupWidth) {
                posX = anchorRect.centerX() - (popupWidth / 2);
            } else {
                posX = anchorRect.left;
            }
        }

        int dyTop = anchorRect.top;
        int dyBottom = screenH - anchorRect.bottom;

        // Opens on whichever side of the anchor has more room.
        isUp = dyTop > dyBottom;

        int posY = 0;
        if (isUp) {
            // Too tall for the space above: the window is pinned at y 15, and the list height is
            // cut to that space minus the anchor height.
            if (popupHeight > dyTop) {
                posY = 15;
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = dyTop - anchorView.getHeight();
            } else {
                posY = anchorRect.top - popupHeight;
            }
        } else {
            // Below the anchor, the list is cut to the space underneath when it would not fit.
            posY = anchorRect.bottom;
            if (popupHeight > dyBottom)
                listView.getLayoutParams().height = dyBottom;
        }

        // Arrow offset inside the popup; for example, an anchor centre at 950 with posX 600 puts
        // the arrow centre at 350.
        int arrowPos = anchorRect.centerX() - posX;

        // Opening upward shows the arrow_down view toward the anchor, and opening downward shows
        // the arrow_up view.
        positionArrow((isUp ? ResourceIds.ViewIds.arrow_down : ResourceIds.ViewIds.arrow_up), arrowPos);
        applyAnimation(screenW, anchorRect.centerX(), isUp);

        popupWindow.showAtLocation(this.anchorView, Gravity.NO_GRAVITY, posX, posY);

    }

    public void refreshFollowList() {
        followAdapter.notifyDataSetChanged();
    }

    /**
     * Main constructor for list popups: it inflates layoutId and binds both arrows, and initViews
     * binds the list views for list layouts. useImages decides whether the arrow is shown.
     */
    public TopSellerPopup(View anchor, int layoutId, boolean useImages) {
        super(anchor);

        showImages = useImages;
        parentView = anchor;
        this.context = parentView.getContext();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = (ViewGroup) inflater.inflate(layoutId, null);
        setContentView(contentView);
        arrowLeft = (ImageView) contentView.findViewById(ResourceIds.ViewIds.arrow_down);
        arrowRight = (ImageView) contentView.findViewById(ResourceIds.ViewIds.arrow_up);
        initViews(layoutId);
    }

    /**
     * For arbitrary layouts: no list, container or arrow is bound, placement is centred, and
     * showPopup skips resizing.
     */
    public TopSellerPopup(View anchor, int layoutId) {
        super(anchor);

        usesCustomLayout = true;
        parentView = anchor;
        this.context = parentView.getContext();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(layoutId, null);
        setContentView(contentView);
        positionMode = TopSellerPopup.ANCHOR_CENTER;
    }

    /**
     * Default list popup on popup_list with automatic placement. showImages stays false, so arrows
     * stay hidden, and the back button keeps its layout visibility until hideBackButton or a back
     * tap changes it.
     */
    public TopSellerPopup(View anchor) {
        super(anchor);

        this.context = anchor.getContext();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = (ViewGroup) inflater.inflate(ResourceIds.LayoutIds.popup_list, null);
        arrowLeft = (ImageView) contentView.findViewById(ResourceIds.ViewIds.arrow_down);
        arrowRight = (ImageView) contentView.findViewById(ResourceIds.ViewIds.arrow_up);
        setContentView(contentView);

        positionMode = TopSellerPopup.ANCHOR_AUTO;
        listView = (ListView) contentView.findViewById(ResourceIds.ViewIds.list_view);
        container = (LinearLayout) contentView.findViewById(ResourceIds.ViewIds.container);
        backButton = (Button) contentView.findViewById(ResourceIds.ViewIds.back_button);

    }
}
