/*
 * Declares the name, subtitle, cover bitmap, selection state and string formatting that an
 * implementer supplies for display.
 */
package melnevex.lib.v3.data;

import android.graphics.Bitmap;

public interface CoverItem {
  String getName();
  Bitmap getCover();
  String formatLabel(String string);
  boolean isSelected();
  String getSubtitle();
}
