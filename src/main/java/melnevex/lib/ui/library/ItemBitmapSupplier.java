package melnevex.lib.ui.library;

import android.graphics.Bitmap;

import f.c.a.a_2.f_2;
import f.d.a.b_2;

class ItemBitmapSupplier implements f_2<b_2<String, Bitmap>> {

  final ItemViewHolder holder;

  ItemBitmapSupplier(ItemViewHolder holder) {
    this.holder = holder;
  }

  /**
   * Runs in the background task started by bindPosition, so it must not touch views directly.
   */
  @Override
  public b_2<String, Bitmap> a() {
    // Fills the holder's fields from its item; produces no result.
    holder.loadItemData();
    return null;
  }
}
