/*
 * Callback for a row holder's background task. It ignores the delivered value and only calls
 * updateViewOnUi so the holder refreshes its views.
 */
package melnevex.lib.ui.library;

import android.graphics.Bitmap;

import common.concurrent.task.BackgroundTask.ResultCallback;
import com.bumptech.glide.BitmapRequestBuilder;

class ItemBitmapCallback implements ResultCallback<BitmapRequestBuilder<String, Bitmap>> {

  final BrowseFragment.ItemViewHolder holder;

  ItemBitmapCallback(BrowseFragment.ItemViewHolder holder) {
    this.holder = holder;
  }

  @Override
  public void onResult(BitmapRequestBuilder<String, Bitmap> keyedBitmap) {
    holder.updateViewOnUi();
  }
}
