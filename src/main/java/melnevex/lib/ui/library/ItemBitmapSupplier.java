/*
 * Background-task body that fills a row holder's fields through loadItemData and returns null. Any
 * result callback therefore gets no bitmap request and must read the holder's fields instead.
 */
package melnevex.lib.ui.library;

import android.graphics.Bitmap;

import common.concurrent.task.BackgroundTask.TaskBody;
import com.bumptech.glide.BitmapRequestBuilder;

class ItemBitmapSupplier implements TaskBody<BitmapRequestBuilder<String, Bitmap>> {

  final BrowseFragment.ItemViewHolder holder;

  ItemBitmapSupplier(BrowseFragment.ItemViewHolder holder) {
    this.holder = holder;
  }

  @Override
  public BitmapRequestBuilder<String, Bitmap> run() {
    // Fills the holder's fields from its item; produces no result.
    holder.loadItemData();
    return null;
  }
}
