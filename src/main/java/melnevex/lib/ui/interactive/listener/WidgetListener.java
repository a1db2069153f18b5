/*
 * Notified when an ObBaseWidget is attached or detached.
 */
package melnevex.lib.ui.interactive.listener;

import melnevex.lib.ui.interactive.ObBaseWidget;

public interface WidgetListener {

    void onWidgetAttached(ObBaseWidget widget);

    void onWidgetDetached(ObBaseWidget widget);
}
