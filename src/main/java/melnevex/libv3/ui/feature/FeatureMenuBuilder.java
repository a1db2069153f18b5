/*
 * Builds the action menu for a content item from its content type, free flag and purchase flag.
 * buildMenuItems always puts the primary action first and the more item last. Between them it adds
 * a title item and an access item, depending on those flags and the show_access_menu resource.
 * Each item comes from a private factory: the primary, title and access factories choose a label
 * or an ActionPopupIds key by case, and the more item carries six child items. The access factory
 * also reads the current user id from SettingManager and the registered state from
 * UserSessionManager.
 */
package melnevex.libv3.ui.feature;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.custom.popup.ActionMenuItem;
import melnevex.lib.ui.custom.popup.ActionPopupIds;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.setting.SettingManager;

public class FeatureMenuBuilder {
    /**
     * Free items add the title only for MAGAZINE or NEWSPAPER, and add the access item for any
     * type but SKILLLANE. Paid items add both for any type but SKILLLANE. For example, a free
     * AUDIO item with the flag on yields listen, access, more, while a paid SKILLLANE item yields
     * buy, more.
     */
    public static List<ActionMenuItem> buildMenuItems(Context context, int contentType, boolean isFree, boolean isPurchased) {

        Resources resources = context.getResources();

        /* Normal menu */
        ActionMenuItem actionPopupMenuItem = createTitleItem(isPurchased,contentType, resources);

        ActionMenuItem accessoryMenu = null;
        // The access item is built only when the flag is on, and the same check guards each add
        // below, so the null value is never added.
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.bool.show_access_menu)) {
            accessoryMenu = createAccessItem(contentType, resources);
        }
        ActionMenuItem readMenuItem = createPrimaryItem(resources, contentType, isFree);

        List<ActionMenuItem> menuItems = new ArrayList<>();
        menuItems.add(readMenuItem);
        if (isFree) {
            if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
                menuItems.add(actionPopupMenuItem);
            }
            if (contentType != ContentType.SKILLLANE.getIntValue()) {
                if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.bool.show_access_menu)) {
                    menuItems.add(accessoryMenu);
                }
            }
        }
        else {
            if (contentType != ContentType.SKILLLANE.getIntValue()) {
                menuItems.add(actionPopupMenuItem);
                if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.bool.show_access_menu)) {
                    menuItems.add(accessoryMenu);
                }
            }
        }
        ActionMenuItem moreMenuItem = createMoreMenu(resources);
        menuItems.add(moreMenuItem);
        return menuItems;
    }

    /**
     * Free items get an action by type: AUDIO gets listen with id 14, and SKILLLANE gets course
     * while every other type gets read, both with id 13. Paid items always get buy with id 5,
     * whatever the type.
     */
    private static ActionMenuItem createPrimaryItem(Resources resources, int contentType, boolean isFree) {
        /* Read menu */
        String menuTitle;
        int menuItemId;

        if (isFree) {
            if(contentType == ContentType.AUDIO.getIntValue()){
                menuTitle = resources.getString(ResourceIds.string.menu_listen);
                menuItemId = 14;
            }
            else if(contentType == ContentType.SKILLLANE.getIntValue()) {
                menuTitle = resources.getString(ResourceIds.string.menu_course);
                menuItemId = 13;
            }
            else {
                menuTitle = resources.getString(ResourceIds.string.menu_read);
                menuItemId = 13;
            }

        } else {
            menuTitle = resources.getString(ResourceIds.string.menu_buy);
            menuItemId = 5;

        }
        ActionMenuItem readMenuItem = new ActionMenuItem(menuItemId, menuTitle, resources.getDrawable(ResourceIds.drawable.ic_menu_primary));
        return readMenuItem;
    }

    private static ActionMenuItem createTitleItem(boolean isPurchased, int contentType, Resources resources) {
        // TITLE_OWNED remains only for a purchased item that is neither a periodical, AUDIO nor
        // DISNEYBOOK.
        String id = ActionPopupIds.TITLE_OWNED;
        if (isPurchased && contentType != ContentType.DISNEYBOOK.getIntValue()) {
            if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
                id = ActionPopupIds.TITLE_OWNED_PERIODICAL;
            }
            else if (contentType == ContentType.AUDIO.getIntValue()) {
                id = ActionPopupIds.TITLE_OWNED_AUDIO;
            }
        }
        else {
            // Reached for unpurchased items and for any DISNEYBOOK, so a purchased DISNEYBOOK gets
            // TITLE_DEFAULT rather than an owned key.
            if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
                id = ActionPopupIds.TITLE_PERIODICAL;
            }
            else {
                id = ActionPopupIds.TITLE_DEFAULT;
            }
        }

        // The second argument is an ActionPopupIds key rather than a resource string, and the item
        // id is 0.
        ActionMenuItem actionPopupMenuItem = new ActionMenuItem(0, id, resources.getDrawable(ResourceIds.drawable.ic_menu_title));
        return actionPopupMenuItem;
    }

    /**
     * Returns a parent item with id 1 whose six children, in order, are author (-1), tags (7),
     * rating (8), contact (9), information (10) and share (15).
     */
    private static ActionMenuItem createMoreMenu(Resources resources) {
        /* More menu */
        ActionMenuItem moreMenuItem = new ActionMenuItem(1, resources.getString(ResourceIds.string.menu_more), resources.getDrawable(ResourceIds.drawable.ic_menu_more));
        ActionMenuItem authorMenuItem = new ActionMenuItem(-1, resources.getString(ResourceIds.string.menu_author), resources.getDrawable(ResourceIds.drawable.ic_menu_author));
        ActionMenuItem tagMenuItem = new ActionMenuItem(7, resources.getString(ResourceIds.string.menu_tags), resources.getDrawable(ResourceIds.drawable.ic_menu_tags));
        ActionMenuItem rateMenuItem = new ActionMenuItem(8, resources.getString(ResourceIds.string.menu_rating), resources.getDrawable(ResourceIds.drawable.ic_menu_rating));
        ActionMenuItem contactMenuItem = new ActionMenuItem(9, resources.getString(ResourceIds.string.menu_contact), resources.getDrawable(ResourceIds.drawable.ic_menu_contact));
        ActionMenuItem informationMenuItem = new ActionMenuItem(10, resources.getString(ResourceIds.string.menu_information), resources.getDrawable(ResourceIds.drawable.ic_menu_information));
        ActionMenuItem shareMenuItem = new ActionMenuItem(15, resources.getString(ResourceIds.string.menu_share), resources.getDrawable(ResourceIds.drawable.ic_menu_share));
        List<ActionMenuItem> popupMenuItems = new ArrayList<>();
        popupMenuItems.add(authorMenuItem);
        popupMenuItems.add(tagMenuItem);
        popupMenuItems.add(rateMenuItem);
        popupMenuItems.add(contactMenuItem);
        popupMenuItems.add(informationMenuItem);
        popupMenuItems.add(shareMenuItem);
        moreMenuItem.setChildren(popupMenuItems);
        return moreMenuItem;
    }

    private static ActionMenuItem createAccessItem(int contentType, Resources resources) {
        ActionMenuItem accessoryMenu;
        // ACCESS_DEFAULT remains only for an unregistered user whose item is neither DISNEYBOOK
        // nor NOVEL and whose id differs from the access_match_value string.
        String id = ActionPopupIds.ACCESS_DEFAULT;
        if (contentType == ContentType.DISNEYBOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue()) {
            id = ActionPopupIds.ACCESS_DISNEY_NOVEL;
        }
        else if (SettingManager.getInstance().getListener().getCurrentUserId().equals(resources.getString(ResourceIds.string.access_match_value))) {
            id = ActionPopupIds.ACCESS_SETTING_MATCH;
        }
        else {
            if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                id = ActionPopupIds.ACCESS_USER;
            }
        }
        // Every access item uses id 3, whichever key was chosen.
        accessoryMenu = new ActionMenuItem(3, id, resources.getDrawable(ResourceIds.drawable.ic_menu_access));
        return accessoryMenu;
    }
}
