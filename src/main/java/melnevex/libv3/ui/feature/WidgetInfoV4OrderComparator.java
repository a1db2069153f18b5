/*
 * The same ascending rule for WidgetInfoServiceV4: it returns 1 when lhs's getOrderWidget is
 * larger, -1 when smaller and 0 when equal, so 7 against 3 gives 1 and 7 sorts after 3.
 */
package melnevex.libv3.ui.feature;

import java.util.Comparator;

import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;

public class WidgetInfoV4OrderComparator implements Comparator<WidgetInfoServiceV4> {
    @Override
    public int compare(WidgetInfoServiceV4 lhs, WidgetInfoServiceV4 rhs) {
        int compare = 0;
        if (lhs.getOrderWidget() == rhs.getOrderWidget()) {
            compare = 0;
        }
        else if (lhs.getOrderWidget() > rhs.getOrderWidget()) {
            compare = 1;
        }
        else {
            compare = -1;
        }
        return compare;
    }
}
