/*
 * Listens for Android connectivity-change broadcasts and turns each one into a connected or
 * disconnected callback on an optional listener. register and unregister tie the receiver to an
 * activity and should be called as a pair. Each broadcast triggers a fresh check of the active
 * network.
 */
package melnevex.libv3.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectionBroadcast extends BroadcastReceiver {

    private ConnectivityListener listener;

    public InternetConnectionBroadcast(ConnectivityListener listener)
    {
        // A null listener is allowed; both notify methods then do nothing.
        this.listener = listener;
    }

    private void notifyConnected()
    {
        if(listener != null)listener.onConnected();
    }

    private void notifyDisconnected()
    {
        if(listener != null)listener.onDisconnected();
    }

    /**
     * Returns true only when there is an active network and it reports itself as connected; with
     * no active network the result is false.
     */
    public boolean isConnected(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void register(Activity activity)
    {
        activity.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Activity activity)
    {
        activity.unregisterReceiver(this);
    }



    @Override
    public void onReceive(Context context, Intent intent) {

        if(isConnected(context))
        {
            notifyConnected();
        }
        else
        {
            notifyDisconnected();
        }

    }

    /**
     * Leaves listener null, so broadcasts are still received but nothing is notified.
     */
    public InternetConnectionBroadcast()
    {
    }

    public interface ConnectivityListener {

        void onConnected();
        void onDisconnected();

    }


}
