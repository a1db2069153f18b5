package melnevex.libv3.ads;

import android.app.Activity;

/**
 * TransactionListener is the listener of transaction of each type of ad
 */
public abstract class TransactionListener {

    /**
     * Each method handles one TransactionType, receiving the activity the ad runs in.
     */
    public abstract void onNormal(Activity activity);

    public abstract void onExtend(Activity activity);

    public abstract void onRequestExtend(Activity activity);
}
