/*
 * Lazily created, app-wide holder for the TabCallbacks listener that the restore screen uses to
 * refresh tabs and reset playback after purchases are verified.
 */
package melnevex.libv3.ui.base.setting;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.service.shop.GetUserFollowInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.tabs.TabCallbacks;

public class SettingManager {

    private static SettingManager instance = null;
    /**
     * Null until setListener is called, so callers check for null before using it.
     */
    private TabCallbacks listener;

    private List<GetUserFollowInfo> followList = new ArrayList<>();
    private WidgetInfo widgetInfo = null;

    private SettingManager() {
    }

    public static SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }

        return instance;
    }

    public void setListener(TabCallbacks listener) {
        this.listener = listener;
    }

    public TabCallbacks getListener() {
        return listener;
    }
}
