/*
 * Fetches proof view data off the main thread. The background step builds a base request payload,
 * merges the caller's params into it and sends it to the chosen endpoint. The response is then
 * parsed and passed to the ProofCallback on the main thread. A failure at any step is logged, and
 * the callback is not invoked.
 */
package com.pelteno.insider.g;

import android.app.Activity;
import android.os.AsyncTask;

import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderUtils;
import com.pelteno.insider.config.RequestType;

import org.json.JSONObject;

/**
 * fetch proof view asynchronously
 */
public class ProofViewFetcher {
    public interface ProofCallback {
        void onLoaded(JSONObject data);

    }

    /**
     * fetch proof view asynchronously
     *
     * @param activity          current activity
     * @param params            data of selected proof notification
     * @param proofNotification callback for proof notification
     */
    public static void fetchProofView(final Activity activity, final JSONObject params,
                                final ProofCallback proofNotification) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // InsiderUtils.getEndpointUrl picks the URL using these three resource-name keys,
                // in the order given.
                String url = InsiderUtils.getEndpointUrl(activity,
                        new String[]{
                                "insider_custom_endpoint",
                                "insider_custom_proof_view",
                                "insider_proof_view"});

                try {
                    JSONObject payload = InsiderUtils.createRequestPayload(activity, false);
                    // The caller's params are merged into the base payload, so they are sent along
                    // with the default request fields.
                    InsiderUtils.mergeJson(payload, params);
                    String response = InsiderUtils
                            .sendRequest(url, payload, activity, false, RequestType.PROOF);
                    return response;
                } catch (Exception e) {
                    Insider.Instance.putLog(e);
                }
                // Reached only after a logged exception. The null then flows into onPostExecute.
                return null;
            }

            @Override
            protected void onPostExecute(String response) {
                try {
                    final JSONObject message = InsiderUtils.parseResponse(response);

                    // A null parse result, such as one from a failed request, ends quietly without
                    // calling onLoaded.
                    if (message == null) {
                        return;
                    }

                    proofNotification.onLoaded(message);
                } catch (Exception e) {
                    Insider.Instance.putLog(e);
                }
            }
        };
        // AsyncTask.execute must be called from the main thread. onPostExecute then runs there, so
        // onLoaded may touch views.
        task.execute();
    }
}
