/*
 * Turns each connectivity broadcast into a connected or disconnected flag for
 * ConnectivityNotifier.notifyListeners, and starts SyncService whenever the flag is connected.
 */
package com.ixvavel.gapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.storage.ConnectivityNotifier;
import app.util.Logger;

public class NetworkReceiver extends BroadcastReceiver {

    public static final String TAG = Logger.buildTag("NetworkReceiver");

    private ConnectivityNotifier networkManager = ConnectivityNotifier.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without this extra counts as connected.
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        boolean hasConnectivity = !noConnectivity;

        networkManager.notifyListeners(hasConnectivity);
        // Actions queued while offline are sent once the connection is back.
        if (hasConnectivity) {
            context.startService(new Intent(context, SyncService.class));
        }
    }
}
