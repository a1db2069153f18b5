/*
 * Builds a popup action menu anchored to a given view, with one entry per ItemWrapper titled by
 * the wrapper's display name, and carries a data value for the caller. The constructor builds the
 * menu immediately. A listener set afterwards still works, because the click handler reads the
 * listener field at click time. show() opens the menu at the anchor, and a tap reports the wrapper
 * whose list position equals the menu's action value.
 */
package melnevex.lib.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppResources;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.custom.popup.ActionMenuItem;

public class ItemPopupMenu<T> {

    private List<ItemWrapper> items = new ArrayList<>();
    public ItemSelectListener listener;
    private Context context;
    private View anchorView;
    private T data;
    private ActionMenu menu;

    public ItemPopupMenu(Context context, View anchorView,  List<ItemWrapper> items, T data) {
        this.items = items;
        this.data = data;
        this.context = context;
        this.anchorView = anchorView;

        setup();
    }

    private void setup() {
        Resources res = context.getResources();
        menu = new ActionMenu(context, 1, AppResources.LayoutIds.popupMenu);
        ArrayList<ActionMenuItem> result = new ArrayList<>();
        // Auto-dismiss is off, so the menu stays open after a tap unless it is closed elsewhere.
        menu.setAutoDismiss(false);
        menu.setItemClickListener(new ActionMenu.ActionMenuItemListener() {
            @Override
            public void onItemSelected(ActionMenu parent, int action, int button, List<ActionMenuItem> menuItems) {
                if (listener != null) {
                    // The action value is used as an index into items, so it must match the
                    // entry's position; entries are added in the same order as items.
                    listener.onItemSelected(items.get(action));
                }
            }
        });
        // Set to an empty list first; entries are then added to it, one per wrapper, as the menu
        // keeps the list by reference.
        menu.setRootItems(result);
        for (ItemWrapper m : items) {
            // Each entry is titled with its item's name; all share the same icon.
            ActionMenuItem item = new ActionMenuItem(19, m.getName(), res.getDrawable(AppResources.DrawableIds.menuItemIcon));
            result.add(item);
        }
    }

    public T getData() {
        return data;
    }

    public static interface ItemSelectListener {
        public void onItemSelected(ItemWrapper item);
    }

    public void setItemListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        menu.showAtAnchor(anchorView);
    }

}
