/*
 * Reads, tests and writes plain text on the system clipboard, picking the clip-based API when
 * VersionCheck reports Honeycomb or later and the older text-only API otherwise; each method
 * fetches the manager from SystemServices on every call.
 */
package device.services;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Build;
import android.text.ClipboardManager;

import app.base.util.os.VersionCheck;

public class ClipboardUtil {

  private ClipboardUtil() {}

  public static CharSequence getText() {
    ClipboardManager cbm = SystemServices.getClipboardManager();
    if (VersionCheck.isAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
      // On these releases the service object is the content ClipboardManager, a subclass of the
      // text one, so this cast reaches the clip data.
      android.content.ClipboardManager clipboard = (android.content.ClipboardManager)cbm;
      ClipDescription description = clipboard.getPrimaryClipDescription();
      ClipData clip = clipboard.getPrimaryClip();
      if (clip != null && description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
        // Only the first item is read, and an item's text can itself be null, so callers must
        // handle null on both paths.
        return clip.getItemAt(0).getText();
      }
      return null;
    }
    return cbm.getText();
  }

  public static boolean hasText() {
    ClipboardManager cbm = SystemServices.getClipboardManager();
    if (VersionCheck.isAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
      android.content.ClipboardManager clipboard = (android.content.ClipboardManager)cbm;
      ClipDescription description = clipboard.getPrimaryClipDescription();
      ClipData clip = clipboard.getPrimaryClip();
      // Uses the same test as getText, so a true result means getText will find a plain-text
      // clip.
      return clip != null && description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
    }
    return cbm.hasText();
  }

  public static void setText(CharSequence text) {
    ClipboardManager cbm = SystemServices.getClipboardManager();
    if (VersionCheck.isAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
      android.content.ClipboardManager clipboard = (android.content.ClipboardManager)cbm;
      // The label is descriptive only; the clip holds one plain-text item, which is the case
      // getText and hasText accept.
      clipboard.setPrimaryClip(ClipData.newPlainText("ClipboardManagerUtil", text));
    }
    else {
      cbm.setText(text);
    }
  }
}
