/*
 * Builds a menu sheet from the global BottomBarScroller item list and shows it inside a
 * BottomSheetLayout. buildMenu, run from the constructor and from refresh, turns each scroller
 * item into a MenuItem2. The item whose title matches the current title gets its icon resource,
 * and the rest get their color resource. It then fills a MenuSheetView menu whose ids equal the
 * list positions. Picking an entry dismisses the sheet and, one second later, reports the entry's
 * title text to the listener.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import melnevex.libv3.R;
import melnevex.libv3.ui.base.BottomBarScroller;
import melnevex.libv3.ui.custom.menusheet.BottomSheetLayout;
import melnevex.libv3.ui.custom.menusheet.MenuSheetView;

public class BottomSheetMenu {
    private Context context;
    private BottomSheetLayout bottomSheetLayout;
    private ArrayList<MenuItem2> items;
    private String title;
    private MenuSelectionListener listener;
    private MenuSheetView menuSheet;

    public BottomSheetMenu(Context context, BottomSheetLayout bottomSheetLayout, MenuSelectionListener listener) {
        this.context = context;
        this.listener = listener;
        this.bottomSheetLayout = bottomSheetLayout;

        buildMenu();
    }

    /**
     * With a null listener the title of the first BottomBarScroller item is used.
     */
    private void buildMenu() {
        final MenuSelectionListener copyOfListener = listener;

        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        // The title decides which entry gets the highlighted icon; each entry's string is compared
        // to it ignoring case.
        if (copyOfListener != null) {
            title = listener.getDefaultTitle();
        } else {
            title = context.getString(BottomBarScroller.getInstance().getItems().get(0).getTitle());
        }

        // Rebuilt on every call, so icons follow the current title.
        if (items.isEmpty()) {
            int size = BottomBarScroller.getInstance().getItems().size();
            for (int i = 0; i < size; i++) {
                MenuItem2 item = new MenuItem2();
                item.setTitleRes(BottomBarScroller.getInstance().getItems().get(i).getTitle());
                item.setAlternateIconRes(BottomBarScroller.getInstance().getItems().get(i).getSubtitle());
                if (context.getString(item.getTitleRes()).equalsIgnoreCase(title)) {
                    item.setIconRes(BottomBarScroller.getInstance().getItems().get(i).getIconRes());
                } else {
                    item.setIconRes(BottomBarScroller.getInstance().getItems().get(i).getColorRes());
                }

                items.add(item);
            }
        }

        // Without a layout the item list is still built, but no sheet is created.
        if (bottomSheetLayout == null) {
            return;
        }
        bottomSheetLayout.setPeekOnDismiss(true);
        menuSheet = new MenuSheetView(context, context.getString(R.string.store_title), new MenuSheetView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                if (bottomSheetLayout.isSheetShowing()) {
                    bottomSheetLayout.dismissSheet();
                }
                // The callback runs 1000 ms after the dismiss; with a null listener a click only
                // closes the sheet.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onItemSelected("" + item.getTitle());
                        }
                    }
                }, 1000);
                return true;
            }
        });

        menuSheet = menuSheet.setIconResource(
                R.drawable.menu_sheet_icon);

        Menu menu = menuSheet.getMenu();
        if (menu.size() > 0) {
            menu.clear();
        }

        // Each entry's id is its index in items, so findItem(i) reaches the entry just added.
        for (int i = 0; i < items.size(); i++) {
            MenuItem2 item = items.get(i);
            menu.add(0, i, 0, context.getString(item.getTitleRes()));
            menu.findItem(i).setIcon(item.getIconRes());
        }

        menuSheet.updateMenu();
    }

    public void dismiss() {
        if (bottomSheetLayout == null) {
            return;
        }
        bottomSheetLayout.dismissSheet();
    }

    /**
     * Reports false when there is no layout.
     */
    public boolean isShowing() {
        if (bottomSheetLayout == null) {
            return false;
        }
        return bottomSheetLayout.isSheetShowing();
    }

    public void refresh() {
        buildMenu();
    }

    /**
     * Does nothing until buildMenu has created a sheet with a layout present.
     */
    public void showMenuSheet() {
        if (bottomSheetLayout != null && menuSheet != null) {
            bottomSheetLayout.showWithSheetView(menuSheet);
        }
    }

    /**
     * getDefaultTitle supplies the title that picks the highlighted entry; onItemSelected receives
     * the chosen entry's display text.
     */
    public interface MenuSelectionListener {
        void onItemSelected(String label);

        String getDefaultTitle();
    }

    /**
     * Resource ids for one entry: titleRes is a string resource, iconRes is the drawable shown in
     * the menu, and alternateIconRes receives the scroller item's subtitle value.
     */
    public class MenuItem2 {
        private int titleRes;
        private int iconRes;
        private int alternateIconRes;

        public int getAlternateIconRes() {
            return alternateIconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setAlternateIconRes(int alternateIconRes) {
            this.alternateIconRes = alternateIconRes;
        }

        public void setTitleRes(int titleRes) {
            this.titleRes = titleRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }
    }
}
