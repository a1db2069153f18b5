/*
 * Lets a tabbed view report position changes, set or look up FeatureTab pages by index, and
 * request an update.
 */
package melnevex.libv3.library.action;

import melnevex.libv3.ui.base.tabs.AllFeatureMainTabFragment.FeatureTab;

public interface ItemViewCallback {

    void onPositionChanged(int position);

    void setPageAdapter(FeatureTab fTab);

    FeatureTab getPageAt(int index);

    void update();
}
