/*
 * Receives scale, zoom and rotation values as doubles, page moves with page info and number, and
 * resets.
 */
package melnevex.lib.ui.reader.issue;

import melnevex.lib.data.PageInfo;

public interface ZoomListener {

    void onScaleChanged(double scale);
    void onZoomChanged(double zoom);
    void onRotationChanged(double rotation);

    void onPageMoved (PageInfo pageInfo, int pageNo);

    void onReset ();
}
