/*
 * Holds one shared bottom navigation bar and hides or shows it as content scrolls, along with the
 * ordered list of tab entries shown in that bar. Callers get the single instance from getInstance
 * and must call init with a context and the bar before showBar or the footer builders, since those
 * read the stored bar and context. The footer builders wrap a list or recycler view's scrolling in
 * a snappable quick-return listener that slides the bar, while onScrollChanged compares each new
 * scroll offset to the previous one. getItems builds the tab entries lazily from boolean
 * resources.
 */
package melnevex.libv3.ui.base;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnRecyclerViewOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.DisplayUtils;
import melnevex.lib.app.AppConfig;
import melnevex.libv3.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BottomBarScroller {
    /**
     * Created on the first getInstance call; synchronized so concurrent first calls still share
     * one object.
     */
    private static BottomBarScroller instance;
    private ViewGroup bottomBar;
    /**
     * Bar height in dp, passed through DisplayUtils.dpToPx with the stored context, so the context
     * must be set before either footer builder runs.
     */
    private final int toolbarHeight = 56;
    /**
     * Offset seen by the previous onScrollChanged call; starts at 0.
     */
    private int lastScrollY;
    private Context context;
    /**
     * Cached tab entries, cleared and refilled by loadMenuItems.
     */
    private List<MenuEntry> items = new ArrayList<>();

    public static synchronized BottomBarScroller getInstance() {
        if (instance == null)
            instance = new BottomBarScroller();
        return instance;
    }

    /**
     * Builds a snappable quick-return footer listener for list-type views that moves the stored
     * bar, with the 56 dp height in pixels as its minimum footer translation; a non-null extra
     * listener is chained so the caller still gets its own scroll events.
     */
    private QuickReturnListViewOnScrollListener createListFooter(final AbsListView.OnScrollListener scrollListener) {
        final int px = DisplayUtils.dpToPx(toolbarHeight, context);

        QuickReturnListViewOnScrollListener listener = new QuickReturnListViewOnScrollListener.Builder(QuickReturnViewType.FOOTER)
                .footer(bottomBar)
                .isSnappable(true)
                .minFooterTranslation(px)
                .build();
        if (scrollListener != null)
            listener.registerExtraOnScrollListener(scrollListener);
        return listener;
    }

    /**
     * Example: lastScrollY 40 and scrollY 120 with the bar showing hides it; a next call with 80
     * shows it again because the offset fell, and reaching 0 also shows it. Equal offsets change
     * nothing. The stored offset is updated on every call, whichever branch ran.
     */
    private void onScrollChanged(int scrollY) {
        // Show / hide the bottom bar in response to the scroll.
        if (scrollY > 0 && scrollY > lastScrollY && !((BottomNavigationBar) bottomBar).isHidden()) {
            if (bottomBar instanceof BottomNavigationBar)
                ((BottomNavigationBar) bottomBar).hide();
        } else if ((scrollY < lastScrollY || scrollY == 0) && ((BottomNavigationBar) bottomBar).isHidden()) {
            if (bottomBar instanceof BottomNavigationBar)
                ((BottomNavigationBar) bottomBar).show();
        }

        lastScrollY = scrollY;

    }

    /**
     * Same as the list footer but for a RecyclerView; the column count passed to the builder is 2
     * when the layout manager is a StaggeredGridLayoutManager and 1 otherwise, including when no
     * layout manager is set.
     */
    private QuickReturnRecyclerViewOnScrollListener createRecyclerFooter(RecyclerView recyclerView, final RecyclerView.OnScrollListener scrollListener) {
        final int px = DisplayUtils.dpToPx(toolbarHeight, context);
        QuickReturnRecyclerViewOnScrollListener footer = new QuickReturnRecyclerViewOnScrollListener.Builder(QuickReturnViewType.FOOTER)
                .footer(bottomBar)
                .isSnappable(true)
                .minFooterTranslation(px)
                .columnCount(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager ? 2 : 1)
                .build();
        if (scrollListener != null)
            footer.registerExtraOnScrollListener(scrollListener);
        return footer;
    }

    public void onStickyScroll(StickyListHeadersListView listView, final AbsListView.OnScrollListener scrollListener) {
    }

    public void onListScroll(ListView listView, final AbsListView.OnScrollListener scrollListener) {
    }

    public void onGridScroll(GridView gridView, final AbsListView.OnScrollListener scrollListener) {
    }


    public void onRecyclerScroll(RecyclerView recyclerView, final RecyclerView.OnScrollListener scrollListener) {
    }

    /**
     * Stores the context and bar on the shared instance, which showBar and the footer builders
     * read.
     */
    public void init(Context context, BottomNavigationBar bottomBar) {
        this.context = context;
        instance.context = context;
        instance.bottomBar = bottomBar;
    }

    /**
     * A BottomNavigationBar is shown with its own show call; any other bar is animated from its
     * current translation back to 0 over 100 ms. Any exception, such as from a bar that init has
     * not set yet, is caught and dropped, so the call then does nothing.
     */
    public void showBar() {
        try {
            if (bottomBar instanceof BottomNavigationBar)
                ((BottomNavigationBar) bottomBar).show();
            else {
                ObjectAnimator yAnim = ObjectAnimator.ofFloat(bottomBar, "translationY",
                        new float[]{bottomBar.getTranslationY(), 0});
                yAnim.setDuration(100);
                yAnim.start();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds the entries in a fixed order, buffet, magazine, fanfiction, book, OkieVdo,
     * audiobook, podcast, adding each only when its boolean resource, read through the AppConfig
     * context, is true. An entry's index therefore depends on which flags are on: with only
     * magazine and book on, book sits at index 1.
     */
    private void loadMenuItems() {
        if (items != null)
            items.clear();
        else
            items = new ArrayList<>();
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.buffetTabVisible)) {
            MenuEntry item = new MenuEntry();
            item.setTitle(R.string.MoreMenu_Buffet);
            item.setSubtitle(R.string.TabMenu_Description_Buffet);
            item.setIconRes(R.drawable.ic_tab_buffet);
            item.setColorRes(R.drawable.bottom_bar_item_buffet_bg);
            items.add(item);
        }
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.magazineTabVisible)) {
            MenuEntry item = new MenuEntry();
            item.setTitle(R.string.MoreMenu_MagazineList);
            item.setSubtitle(R.string.TabMenu_Description_Magazine);
            item.setIconRes(R.drawable.ic_tab_magazine);
            item.setColorRes(R.drawable.bottom_bar_item_magazine_bg);
            items.add(item);
        }
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.fanfictionTabVisible)) {
            MenuEntry item = new MenuEntry();
            item.setTitle(R.string.Catalog_FanFictionNovel);
            item.setSubtitle(R.string.TabMenu_Description_FanFictionNovel);
            item.setIconRes(R.drawable.ic_tab_fanfiction);
            item.setColorRes(R.drawable.bottom_bar_item_fanfiction_bg);
            items.add(item);
        }
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.bookTabVisible)) {
            MenuEntry item = new MenuEntry();
            item.setTitle(R.string.MoreMenu_BookList);
            item.setSubtitle(R.string.TabMenu_Description_Book);
            item.setIconRes(R.drawable.ic_tab_book);
            item.setColorRes(R.drawable.bottom_bar_item_book_bg);
            items.add(item);
        }
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.OkieVdoTabVisible)) {
            MenuEntry item = new MenuEntry();
            item.setTitle(R.string.MoreMenu_OkieVdoList);
            item.setSubtitle(R.string.TabMenu_Description_OkieVdo);
            item.setIconRes(R.drawable.ic_tab_okievdo);
            item.setColorRes(R.drawable.bottom_bar_item_okievdo_bg);
            items.add(item);
        }
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.audiobookTabVisible)) {
            MenuEntry item = new MenuEntry();
            item.setTitle(R.string.MoreMenu_AudioList);
            item.setSubtitle(R.string.TabMenu_Description_Audiobook);
            item.setIconRes(R.drawable.ic_tab_audiobook);
            item.setColorRes(R.drawable.bottom_bar_item_audiobook_bg);
            items.add(item);
        }

        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.podcastTabVisible)) {
            MenuEntry item = new MenuEntry();
            item.setTitle(R.string.MoreMenu_PodcastList);
            item.setSubtitle(R.string.TabMenu_Description_Podcast);
            item.setIconRes(R.drawable.ic_tab_podcast);
            item.setColorRes(R.drawable.bottom_bar_item_podcast_bg);
            items.add(item);
        }
    }

    /**
     * Loads on first use and whenever the list is empty; with every flag off the list stays empty
     * and each call reloads. Returns the live list, so callers see later reloads.
     */
    public List<MenuEntry> getItems() {
        if (items == null || items.isEmpty())
            loadMenuItems();
        return items;
    }

    /**
     * Inner, non-static entry holding resource ids only: string ids for title and subtitle, a
     * drawable id for the icon, and colorRes, which loadMenuItems fills with drawable ids.
     */
    public class MenuEntry {
        private int title;
        private int subtitle;
        private int iconRes;
        private int colorRes;

        public int getTitle() {
            return title;
        }

        public int getSubtitle() {
            return subtitle;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getColorRes() {
            return colorRes;
        }

        public void setTitle(int title) {
            this.title = title;
        }

        public void setSubtitle(int subTitle) {
            this.subtitle = subTitle;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setColorRes(int colorRes) {
            this.colorRes = colorRes;
        }
    }
}
