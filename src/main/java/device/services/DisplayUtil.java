/*
 * Thin static wrappers over the window manager from SystemServices, for the default display and
 * immediate view removal.
 */
package device.services;

import android.view.Display;
import android.view.View;

public class DisplayUtil {

  private DisplayUtil() {}

  public static Display getDefaultDisplay() {
    return SystemServices.getWindowManager().getDefaultDisplay();
  }

  public static void removeViewImmediate(View view) {
    SystemServices.getWindowManager().removeViewImmediate(view);
  }
}
