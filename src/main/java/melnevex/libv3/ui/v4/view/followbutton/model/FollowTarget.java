package melnevex.libv3.ui.v4.view.followbutton.model;

import androidx.fragment.app.FragmentActivity;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ui.v4.view.followbutton.ObFollowView;

/**
 * What an ObFollowView follows. Callers give the id, name and content type, and either the follow
 * status (an ObFollowView type code) or the category level.
 */
public abstract class FollowTarget {

    public abstract int getId();

    public abstract String getName();

    public abstract ContentType getContentType();

    public FragmentActivity getActivity() {
        return getHostActivity();
    }

    public FragmentActivity getHostActivity() {
        return null;
    }

    public int getLevel() {
        return 0;
    }

    public int getFollowStatus() {
        return 0;
    }

    /**
     * The ObFollowView type: the follow status when there is one, otherwise a category, or a
     * subcategory below the first level.
     */
    public int getType() {
        if (getFollowStatus() != 0) {
            return getFollowStatus();
        }
        return getLevel() > 1 ? ObFollowView.TYPE_SUBCATEGORY : ObFollowView.TYPE_CATEGORY;
    }
}
