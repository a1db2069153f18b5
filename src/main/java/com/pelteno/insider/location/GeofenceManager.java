package com.pelteno.insider.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.pelteno.insider.Constants;
import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderCore2;
import com.pelteno.insider.InsiderUtils;
import com.pelteno.insider.config.RequestType;
import com.pelteno.insider.services.InsiderPollService;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceManager implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback {

    /**
     * Application context taken from the core instance; used for services, the geocoder and the
     * database helper.
     */
    private Context context;
    private InsiderCore2 insider;
    private GoogleApiClient apiClient;
    /**
     * Set only by markStarted and never cleared here; it gates the geofence fetch.
     */
    private boolean started = false;
    /**
     * Becomes true after a response with at least one geofence, so later connections skip the
     * fetch until it is reset through setGeofencesLoaded.
     */
    private boolean geofencesLoaded = false;

    /**
     * Builds the client with this object as both the connection and failure listener but does not
     * connect; if building throws, apiClient stays null, which connect and disconnect check for.
     */
    public GeofenceManager(InsiderCore2 insiderCore2) {

        try {
            context = insiderCore2.getContext();
            insider = insiderCore2;
            apiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Each call opens a fresh helper, whose sync replaces the stored regions with the given list.
     */
    private void saveGeofences(JSONArray geofences) {
        try {
            LocationDatabaseHelper helper = new LocationDatabaseHelper(context);
            helper.syncLocations(geofences);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Called from onResult with the cast result; nothing is done with the status.
     */
    public void handleStatus(Status status) {
        //Do Nothing
    }

    /**
     * Either starts the poll service and fetches geofences, or stops the service.
     */
    private void updateGeofences() {
        try {
            // For example, after markStarted, with nothing loaded yet and an interval of 30, the
            // fetch runs; with an interval of 0 the service is stopped instead.
            if (started == true && geofencesLoaded == false && insider.getGeofenceInterval() > 0) {
                // The poll service starts before the request, whatever the response turns out to
                // be.
                context.startService(new Intent(context, InsiderPollService.class));
                JSONObject obj = new JSONObject();
                try {
                    JSONObject location = new JSONObject();
                    location.put("latitude", insider.getLatitude());
                    location.put("longitude", insider.getLongitude());

                    obj.put("user_location", location);
                    obj.put("partner_name", Constants.partnerName);
                } catch (Exception e) {
                    Insider.Instance.putLog(e);
                }

                // The request runs on a background thread, and the response is handled back on the
                // main thread in onPostExecute.
                new AsyncTask<JSONObject, Void, String>() {
                    protected String doInBackground(JSONObject... params) {
                        return InsiderUtils.sendRequest(InsiderUtils.buildEndpoint(context, new String[]{"insider_custom_endpoint", "insider_custom_geofences", "insider_get_geofences"}), params[0], context, false, RequestType.GEOFENCE_GET);
                    }

                    protected void onPostExecute(String results) {
                        super.onPostExecute(results);
                        try {
                            // A null parse result skips all handling; a response without a
                            // "geofences" key throws and is logged.
                            JSONObject geofeceResponse = InsiderUtils.parseJson(results);
                            if (geofeceResponse != null) {
                                JSONArray geofencesArray = geofeceResponse.getJSONArray("geofences");
                                // An empty array leaves geofencesLoaded false, so the next update
                                // fetches again.
                                if (geofencesArray.length() != 0) {
                                    setGeofencesLoaded(true);
                                    saveGeofences(geofeceResponse.getJSONArray("geofences"));
                                }
                            }

                        } catch (JSONException e) {
                            Insider.Instance.putLog(e);
                        }

                    }
                }.execute(new JSONObject[]{obj});
            } else {
                // Reached when not started, when already loaded, or when the interval is 0 or
                // less.
                try {
                    context.stopService(new Intent(context, InsiderPollService.class));
                } catch (Exception e) {
                    Insider.Instance.putLog(e);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    public void disconnect() {
        try {
            if (apiClient != null) {
                apiClient.disconnect();
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    public void setGeofencesLoaded(boolean geofencesLoaded) {
        this.geofencesLoaded = geofencesLoaded;
    }

    public void connect() {
        try {
            if (apiClient != null)
                apiClient.connect();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Must be called before onConnected runs, or that connection's update stops the poll service
     * instead of fetching.
     */
    public void markStarted() {
        started = true;
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // Without the permission this returns without fetching geofences and without stopping
            // the poll service.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // A last location is looked up only when location collection is on and the interval is
            // above 0.
            if (Constants.collectLocation && insider.getGeofenceInterval() > 0) {
                // A null last location ends the work here, with no geofence update at all.
                Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                if (location != null) {
                    // Converted to strings now so the async task can pass them to setLocation
                    // later.
                    final String latitude = String.valueOf(location.getLatitude());
                    final String longitude = String.valueOf(location.getLongitude());

                    // Resolve the region and country of the last known location
                    new AsyncTask<Void, Void, List<Address>>() {
                        @Override
                        protected List<Address> doInBackground(Void... params) {
                            try {
                                // Asks for at most one address, using the device's default locale.
                                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                                List<Address> addresses = null;

                                try {
                                    // An IOException is dropped silently and leaves addresses
                                    // null; any other exception is logged.
                                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                } catch (IOException ignored) {
                                } catch (Exception e) {
                                    Insider.Instance.putLog(e);
                                }

                                return addresses;
                            } catch (Exception e) {
                                Insider.Instance.putLog(e);
                                return null;
                            }

                        }

                        protected void onPostExecute(List<Address> address) {
                            super.onPostExecute(address);
                            try {
                                // Only a found address leads to setLocation and the geofence
                                // update; with no result, neither runs.
                                if (address != null && address.size() > 0 && address.get(0) != null) {
                                    // The administrative area is what gets passed as the city.
                                    String city = address.get(0).getAdminArea();
                                    String country = address.get(0).getCountryName();
                                    insider.setLocation(latitude, longitude, city, country);

                                    updateGeofences();
                                }
                            } catch (Exception e) {
                                Insider.Instance.putLog(e);
                            }

                        }
                    }.execute();
                }
            } else {
                // When location collection is off or the interval is not positive, the update runs
                // at once; with a positive interval it fetches using whatever coordinates the core
                // instance already holds.
                try {
                    updateGeofences();
                } catch (Exception e) {
                    Insider.Instance.putLog(e);
                }
            }

        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Suspension and failure are ignored, so no location or geofence work happens in those cases.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onResult(Result result) {
        // Every result is cast to Status, so a result of another type would throw here.
        handleStatus((Status) result);
    }
}
