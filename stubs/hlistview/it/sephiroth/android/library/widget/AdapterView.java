// Stand-in for HListView (it.sephiroth.android.library.widget), which is not served: its AdapterView
// base, with the item-click listener typed on this class as in the library.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

public abstract class AdapterView<T extends Adapter> extends android.widget.AdapterView<T> {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener itemClickListener;

    public AdapterView(Context context) {
        super(context);
    }

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (itemClickListener != null) {
            playSoundEffect(android.view.SoundEffectConstants.CLICK);
            itemClickListener.onItemClick(this, view, position, id);
            return true;
        }
        return false;
    }
}
