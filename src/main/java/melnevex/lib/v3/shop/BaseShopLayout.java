/*
 * Base LinearLayout for shop screens. The public refresh, reset, update and clearSelection calls
 * each forward to one abstract hook that a subclass implements. bindData stays protected for the
 * subclass's own use, and onSelectionChanged does nothing unless overridden.
 */
package melnevex.lib.v3.shop;

import android.content.Context;
import android.widget.LinearLayout;

abstract class BaseShopLayout extends LinearLayout {

    protected abstract void bindData();

    protected abstract void onRefresh();

    protected abstract void onUpdate();

    protected abstract void onReset();

    protected abstract void onClear();

    public BaseShopLayout(Context context) {
        super(context);
    }

    public void refresh() {
        onRefresh();
    }

    public void reset() {
        onReset();
    }

    public void update() {
        onUpdate();
    }

    public void clearSelection() {
        onClear();
    }

    public void onSelectionChanged() {

    }
}
