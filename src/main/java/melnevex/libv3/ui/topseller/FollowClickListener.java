/*
 * Handles a tap on a follow row's control by passing the entry and its position to the popup,
 * which forwards them to its follow listener, then showing the row's spinner. While the spinner is
 * visible, further taps are ignored, until FollowAdapter rebinds the row and hides it.
 */
package melnevex.libv3.ui.topseller;

import android.view.View;
import android.widget.ProgressBar;

import melnevex.libv3.service.shop.GetUserFollowInfo;

class FollowClickListener implements View.OnClickListener {
    final FollowAdapter adapter;
    final ProgressBar progressBar;
    final int position;

    FollowClickListener(FollowAdapter adapter, ProgressBar progressBar, int position) {
        this.adapter = adapter;
        this.progressBar = progressBar;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        adapter.popup.onFollowClicked((GetUserFollowInfo) adapter.list.get(position),
                position);
        progressBar.setVisibility(View.VISIBLE);
    }
}
