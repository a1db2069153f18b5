/*
 * Orders WidgetInfo ascending by getOrderWidget and returns -1, 0 or 1; for orders 2 and 5 it
 * returns -1, so 2 sorts first.
 */
package melnevex.libv3.ui.feature;

import java.util.Comparator;

import melnevex.libv3.service.shop.WidgetInfo;

public class WidgetInfoOrderComparator implements Comparator<WidgetInfo> {

    @Override
    public int compare(WidgetInfo lhs, WidgetInfo rhs) {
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
