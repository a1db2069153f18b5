/*
 * A RecyclerView view holder that only wraps an item view, and its onClick body is empty.
 */
package melnevex.libv3.library.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ActionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ActionHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View view) {

    }
}
