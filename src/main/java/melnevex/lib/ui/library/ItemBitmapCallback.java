package melnevex.lib.ui.library;

import android.graphics.Bitmap;

import f.c.a.a_2.h_2;
import f.d.a.b_2;

/**
 * Once the background load finishes, the bound data is pushed to the views; the bitmap result is
 * not used.
 */
class ItemBitmapCallback implements h_2<b_2<String, Bitmap>> {

  final ItemViewHolder holder;

  ItemBitmapCallback(ItemViewHolder holder) {
    this.holder = holder;
  }

  @Override
  public void onResult(b_2<String, Bitmap> keyedBitmap) {
    holder.updateViewOnUi();
  }
}
