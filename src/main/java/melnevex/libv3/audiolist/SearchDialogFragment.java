/*
 * Dialog shell for search: the constructor sets the background color, style, an empty title and a
 * visible left button, and makes the right button open a new SearchDialogFragment from the child
 * fragment manager. createContentFragment creates one SearchFragment on first call and returns
 * that instance afterwards. Each onStart reports the "search" screen and publishes a SEARCH
 * analytics event.
 */
package melnevex.libv3.audiolist;

import android.view.View;

import java.util.Observable;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.lib.ui.dialog.BaseDialog2;
import melnevex.libv3.ResourceIds;

public class SearchDialogFragment extends BaseDialog2 {
    private SearchFragment contentFragment;

    public SearchDialogFragment() {
        super(ResourceIds.ColorIds.search_background, false, ResourceIds.StyleIds.search_dialog_style);
        showRightButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SearchDialogFragment()
                        .show(getChildFragmentManager(), "");
            }
        });

        setTitle("");
        setLeftButtonVisible(true);
    }

    @Override
    protected ManagedDialogFragment createContentFragment() {
        // Reusing the instance keeps the content fragment the same across repeated calls.
        if (contentFragment == null) {
            contentFragment = new SearchFragment();
        }
        return contentFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenToTracker();
        AnalyticsNotifier.getInstance().publish(new AnalyticEvent(AnalyticEvent.SEARCH, null));
    }

    @Override
    protected String getScreenName() {
        return "search";
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public void update(Observable observable, Object data) {

    }
}
