/*
 * Tracks the device location against stored geofence regions and reports entries and exits to a
 * server. onCreate connects a GoogleApiClient, and once it connects with fine location permission
 * granted, onConnected subscribes locationListener to fused location updates. Each update compares
 * the distance to every stored region with that region's radius, flips the region's stored entered
 * flag on a transition and sends an event. The "geofences" SharedPreferences keep the last flagged
 * time for each identifier and status pair; this limits eligibility for push to once per 24 hours
 * per pair, and entries older than that are purged.
 */
package com.pelteno.insider.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pelteno.insider.Constants;
import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderUtils;
import com.pelteno.insider.config.RequestType;
import com.pelteno.insider.e.GeofenceRegion;
import com.pelteno.insider.location.LocationDatabaseHelper;

import java.sql.Timestamp;
import java.util.List;

import org.json.JSONObject;

public class InsiderPollService extends Service implements GoogleApiClient.ConnectionCallbacks {

    private Context context;
    private GoogleApiClient apiClient;
    private LocationDatabaseHelper geofenceStorage;
    private SharedPreferences prefs;

    /**
     * Posts an enter or exit event from an AsyncTask. The key joins identifier and status, for
     * example "A-enter", and a missing key reads as 0, so the first event for a key is eligible.
     * 24000 * 3600 is 86,400,000 ms, or 24 hours; only an event more than that after the last
     * flagged one is marked eligible, and it also restamps the key.
     */
    private void sendGeofenceEvent(String identifier, String status, Timestamp now) {
        JSONObject jsonObject = new JSONObject();
        try {
            String key = identifier + "-" + status;
            boolean eligibleForPush = false;
            long ts = getGeofencePrefs().getLong(key,0);
            long diff = now.getTime() - ts;
            if (diff > 24000 * 3600) {
                getGeofencePrefs().edit().putLong(key,now.getTime()).apply();
                eligibleForPush = true;
            }

            jsonObject.put("partner_name", Constants.partnerName);
            jsonObject.put("udid", InsiderUtils.getUdid(this));
            jsonObject.put("identifier", identifier);
            jsonObject.put("status", status);
            jsonObject.put("eligible_for_push", eligibleForPush);
            new AsyncTask<JSONObject, Void, String>() {
                @Override
                protected String doInBackground(JSONObject... params) {
                    // getEndpoint resolves the endpoint from the three listed resource names. The
                    // returned string goes nowhere, because no onPostExecute is defined.
                    return InsiderUtils.sendRequest(InsiderUtils.getEndpoint(context, new String[]{
                            "insider_custom_endpoint",
                            "insider_custom_geofences_notify",
                            "insider_get_geofences_notify"
                    }), params[0], context, false, RequestType.GEOFENCE_NOTIFY);
                }
            }.execute(jsonObject);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Removes timestamps older than the same 86,400,000 ms limit. This changes no eligibility
     * result, since a missing key also counts as eligible; it only trims the stored keys.
     */
    private void purgeOldEntries(Timestamp now) {
        try {
            for (String key : getGeofencePrefs().getAll().keySet()) {
                long diff = now.getTime() - getGeofencePrefs().getLong(key, 0);
                if (diff > 24000 * 60 * 60){
                    getGeofencePrefs().edit().remove(key).apply();
                }
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Opens the private "geofences" preferences on first use and caches them in prefs.
     */
    private SharedPreferences getGeofencePrefs() {
        if (prefs == null) {
            prefs = getApplicationContext().getSharedPreferences("geofences", MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Outside the radius, only a region marked entered (1) produces an exit; inside it, only a
     * region marked 0 produces an enter. Staying on one side therefore sends nothing more. The
     * distance from Location.distanceTo is in meters and is compared with getRadius().
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
                Timestamp now = new Timestamp(System.currentTimeMillis());
                List<GeofenceRegion> geofenceRegions = geofenceStorage.getAllLocations();
                for (GeofenceRegion region : geofenceRegions) {
                    // An empty provider name is enough here, because only the coordinates are used
                    // by distanceTo.
                    Location geofenceLocation = new Location("");
                    geofenceLocation.setLatitude(region.getLatitude());
                    geofenceLocation.setLongitude(region.getLongitude());
                    float distance = location.distanceTo(geofenceLocation);
                    if (distance > region.getRadius()) {
                        if (region.getEntered() == 1) {
                            geofenceStorage.setExited(region.getIdentifier());
                            sendGeofenceEvent(region.getIdentifier(), "exit", now);
                        }
                    } else {
                        if (region.getEntered() == 0) {
                            geofenceStorage.setEntered(region.getIdentifier());
                            sendGeofenceEvent(region.getIdentifier(), "enter", now);
                        }
                    }
                }
                // Purging runs once per update, after every region has been checked.
                purgeOldEntries(now);
            } catch (Exception e) {
                Insider.Instance.putLog(e);
            }
        }
    };

    /**
     * Converts Constants.locationUpdateInterval from seconds to milliseconds and uses it for both
     * the normal and fastest interval; for example, 60 gives 60000 ms. A value of 0 or less leaves
     * the LocationRequest defaults.
     */
    protected LocationRequest createLocationRequest () {
        LocationRequest mLocationRequest = new LocationRequest();
        try {
            if (Constants.locationUpdateInterval > 0) {
                mLocationRequest.setInterval(Constants.locationUpdateInterval * 1000);
                mLocationRequest.setFastestInterval(Constants.locationUpdateInterval * 1000);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return mLocationRequest;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            context = getApplicationContext();
            apiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
            // Connecting is asynchronous; location updates only begin in onConnected.
            apiClient.connect();
            geofenceStorage = new LocationDatabaseHelper(context);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Updates are removed only while the client is still connected, before it is
            // disconnected.
            if (apiClient != null && apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
            }
            if (apiClient != null) {
                apiClient.disconnect();
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed. Start intents
        // carry nothing, so all setup happens in onCreate.
        return START_STICKY;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            // Without fine location permission no updates are requested, and nothing here retries
            // the request later.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, createLocationRequest(), locationListener);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
