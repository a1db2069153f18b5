/*
 * Lets a debug user choose, for each service key, a production, staging or custom base URL and an
 * HTTP or HTTPS flag, and stores the choices as JSON in AppPrefs. onCreateView fills an ordered
 * map from the BuildEnvironment defaults and then the saved entries, binds the views, and adds a
 * header panel with two switches that change every entry. The nested adapter shows one row per map
 * entry, in map order, and each row's spinner and switch edit that entry in place. saveUrls writes
 * the full map on most edits, and onDestroy writes it once more. The updatingUrls flag is raised
 * while a row binds so that the header switch callbacks do not redraw the list during that time.
 */
package melnevex.lib.serviceurl;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import melnevex.lib.R;
import melnevex.lib.debug.BuildEnvironment;
import melnevex.lib.debug.serviceurl.model.DebugServiceUrl;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.storage.AppPrefs;

/**
 * Debug dialog for choosing, per service key, which base URL the app uses. Every change is written
 * to AppPrefs as JSON, and the rows are rebuilt from the BuildEnvironment defaults each time the view is
 * created.
 */
public class ServiceUrlDialog extends DialogFragment {

    /**
     * The layout inflated in onCreateView; bindViews looks up views inside it, so it must be set
     * first.
     */
    private View rootView;

    private RecyclerView recyclerView;

    /**
     * Holds the header switch panel. setupViews empties it first, so creating the view again does
     * not stack a second panel.
     */
    private LinearLayout urlContainer;

    private LinearLayout switchPanel;

    private SwitchCompat environmentSwitch;

    private SwitchCompat protocolSwitch;

    private UrlAdapter adapter;

    /**
     * Each view holder replaces this field with its own adapter, so it only refers to the spinner
     * adapter that was created last.
     */
    private ArrayAdapter<String> environmentAdapter;

    /**
     * True from the start of bindUrl until the end of bindEnvironment. The header switch callbacks
     * and setHttp/setHttps check it and skip notifyDataSetChanged while a row is being bound.
     */
    private boolean updatingUrls;

    /**
     * The insertion order defines the row positions: the adapter turns values() into an array and
     * indexes it by position. Entries are changed in place and put back under the same key, and
     * that keeps their position.
     */
    private LinkedHashMap<String, DebugServiceUrl> urlMap = new LinkedHashMap<>();

    /**
     * Requires rootView; setupViews depends on both of these lookups.
     */
    private void bindViews() {
        recyclerView = rootView.findViewById(R.id.fragment_switch_url_recyclerview);
        urlContainer = rootView.findViewById(R.id.fragment_switch_url_url_container);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Switch service URL");
        return dialog;
    }

    private HashMap<String, DebugServiceUrl> parseUrlMap(String urlJson) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds DebugServiceUrl
        // values instead of plain maps.
        HashMap<String , DebugServiceUrl> urlHashMap = gson.fromJson(urlJson, new TypeToken<HashMap<String, DebugServiceUrl>>(){}.getType());
        urlHashMap = gson.fromJson(urlJson, new TypeToken<HashMap<String, DebugServiceUrl>>(){}.getType());

        return urlHashMap;
    }

    // Environment: 0 production, 1 staging, 2 custom. An unknown environment falls through to the next case.
    private String getUrlFor(DebugServiceUrl debugServiceUrl) {
        // The key is the value of the String switch below, so a null key raises
        // NullPointerException in the switch itself.
        String key = debugServiceUrl.getKey();
        int environment = debugServiceUrl.getEnvironment();

        // Most keys choose between the DEFAULT getter, the DEV getter and the entry's custom URL.
        // For example, the catalog key with ENVIRONMENT_DEV returns
        // ServiceUrls.getMeCatalogDevUrl().
        switch (key) {
            case "key_debug_url_account_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getAccountServiceDefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getAccountServiceDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_catalog_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getMeCatalogUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getMeCatalogDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_shopv4_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getShopUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getShopV4DevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_userapi_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getMeUserDefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getMeUserDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_userlibrary_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getUserLibraryDefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getUserLibraryDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_2c2p_payment_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getPayment2c2pDefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getPayment2c2pDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            // These three keys return one fixed URL whatever the environment is, so picking Custom
            // for them still shows the fixed URL after the spinner changes. Because of
            // fall-through, an unmatched environment on any of the six keys above also ends here:
            // account with environment 5 passes through each if-chain and returns getStoreUrl().
            case "key_debug_url_store_service":
                return ServiceUrls.getStoreUrl();
            case "key_debug_url_bookservice_service":
                return ServiceUrls.getBookServiceUrl();
            case "key_debug_url_messageapi_service":
                return ServiceUrls.getMessageUrl();
            case "key_debug_url_audiocatalog_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getAuCatalogDefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getAuCatalogDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_auuserapi_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getAuUserDefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getAuUserDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_corporate_api_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getCorporateDefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getCorporateDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_payment_redeem_googleplay":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getRedeemGoogleplayDefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getRedeemGoogleplayDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_payment_push_noti_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getPushNotiDefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getPushNotiDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            // For this key, the DEV choice maps to getPaysbuyAltUrl.
            case "key_debug_url_payment_paysbuy_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getPaysbuyDefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getPaysbuyAltUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_payment_omise_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getOmiseDefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getOmiseDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_123_payment_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getPayment123DefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getPayment123DevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_mpay_payment_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getMpayDefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getMpayDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_report_problem_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getReportProblemBackendUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getReportProblemDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_payment_counterservice_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getCounterServiceDefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getCounterServiceDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_payment_center_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getPaymentCenterDefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getPaymentCenterDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_payment_airpay":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getAirpayDefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getAirpayDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_payment_payplus":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getPayPlusDefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getPayPlusDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_content_api_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getContentDefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getContentDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_collection_api_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getCollectionDefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getCollectionDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            case "key_debug_url_article_api_service":
                if (environment == DebugServiceUrl.ENVIRONMENT_DEFAULT) {
                    return ServiceUrls.getArticleDefaultUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_DEV) {
                    return ServiceUrls.getArticleDevUrl();
                } else if (environment == DebugServiceUrl.ENVIRONMENT_CUSTOM) {
                    return debugServiceUrl.getCustomUrl();
                }
            // Unlisted keys, and unmatched environments that fall through from the keys after
            // store, get this text, and the row then shows it in its input field.
            default:
                return "url not available";
        }
    }

    /**
     * Builds the list and the header panel. It runs on each onCreateView, after bindViews has set
     * recyclerView and urlContainer.
     */
    private void setupViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // With reverse layout, position 0, the first map entry, is drawn at the bottom and later
        // entries stack above it.
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UrlAdapter();
        recyclerView.setAdapter(adapter);
        // Inflated with no parent. The panel's own root layout params are not applied; it is
        // attached to urlContainer at the end of this method.
        switchPanel = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.content_debug_menu_switch, null);
        protocolSwitch = switchPanel.findViewById(R.id.switch_https_http);
        environmentSwitch = switchPanel.findViewById(R.id.switch_env);
        // The switches are checked before their listeners exist, so setting up fires no save. They
        // always open as Production/HTTPS, whatever the saved entries hold.
        environmentSwitch.setChecked(true);
        protocolSwitch.setChecked(true);
        protocolSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Applies the chosen scheme to every entry. setHttps/setHttp already notify when
                // no row is binding, so the list is redrawn twice here.
                if (isChecked) {
                    setHttps();
                    buttonView.setText("HTTPS");
                } else {
                    setHttp();
                    buttonView.setText("HTTP");
                }
                // Skips the redraw if the callback runs while a row is being bound.
                if (!updatingUrls) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        environmentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Overwrites the environment of every entry, including entries set to Custom.
                // setProduction/setStaging do not notify, so this is the only redraw for this
                // switch.
                if (isChecked) {
                    setProduction();
                    buttonView.setText("Production");
                } else {
                    setStaging();
                    buttonView.setText("Staging");
                }

                if (!updatingUrls) {
                    adapter.notifyDataSetChanged();
                }

            }
        });

        // Clears any earlier panel before adding the new one.
        urlContainer.removeAllViews();
        urlContainer.addView(switchPanel);
    }

    /**
     * Uses the same TypeToken as parseUrlMap, so its output can be read back by parseUrlMap.
     */
    private String toJson(HashMap<String, DebugServiceUrl> urlHashMap) {
        Gson gson = new Gson();
        String jsonResult = gson.toJson(urlHashMap, new TypeToken<HashMap<String, DebugServiceUrl>>(){}.getType());
        return jsonResult;
    }

    /**
     * Serializes the whole urlMap, not only the changed entry, and hands it to AppPrefs with the
     * activity as context.
     */
    private void saveUrls() {
        String json = toJson(urlMap);
        AppPrefs.ServiceUrlPrefs.saveServiceUrlJson(getActivity(), json);
    }

    /**
     * Replacing the value of an existing key is not a structural change, so the loop over values()
     * keeps going. The save inside the loop runs once per entry, and the last write contains every
     * change.
     */
    private void setHttp() {
        for (DebugServiceUrl serviceUrl : urlMap.values()) {
            serviceUrl.setHttps(false);
            urlMap.put(serviceUrl.getKey(), serviceUrl);
            saveUrls();
        }
        if (!updatingUrls) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setHttps() {
        for (DebugServiceUrl serviceUrl : urlMap.values()) {
            serviceUrl.setHttps(true);
            urlMap.put(serviceUrl.getKey(), serviceUrl);
            saveUrls();
        }
        if (!updatingUrls) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets every entry to the DEFAULT environment and saves. It does not refresh the list itself;
     * the environment switch listener does that.
     */
    private void setProduction() {
        for (DebugServiceUrl serviceUrl : urlMap.values()) {
            serviceUrl.setEnvironment(DebugServiceUrl.ENVIRONMENT_DEFAULT);
            urlMap.put(serviceUrl.getKey(), serviceUrl);
            saveUrls();
        }
    }

    /**
     * Same as setProduction with ENVIRONMENT_DEV; the caller handles the redraw.
     */
    private void setStaging() {
        for (DebugServiceUrl serviceUrl : urlMap.values()) {
            serviceUrl.setEnvironment(DebugServiceUrl.ENVIRONMENT_DEV);
            urlMap.put(serviceUrl.getKey(), serviceUrl);
            saveUrls();
        }
    }

    /**
     * The style is set before super.show so it is already in place when the dialog is created.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        setStyle(STYLE_NO_FRAME, R.style.Dialog_NoActionBar_Device_Default_Light);
        super.show(manager, tag);
    }

    /**
     * Discards any previous in-memory edits and restarts from the BuildEnvironment defaults, keeping the
     * order they supply.
     */
    private void loadDefaultUrls() {
        // Earlier in-memory edits are dropped, so each created view starts from defaults plus
        // saved values.
        urlMap.clear();
        // putAll on keys that are already present keeps their position. Keys that exist only in
        // the saved map are added after all the defaults.
        urlMap.putAll(BuildEnvironment.DebugUrlConfig.getServiceUrls());
        // the saved choices replace the defaults, so the dialog opens on (and saves back) the current setting
        urlMap.putAll(AppPrefs.ServiceUrlPrefs.getServiceUrlMap());
    }

    /**
     * Same style handling as the FragmentManager overload, for callers that pass a transaction.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        setStyle(STYLE_NO_FRAME, R.style.Dialog_NoActionBar_Device_Default_Light);
        return super.show(transaction, tag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_service_url_dialog, container);

        // The map must be filled before setupViews creates the adapter, which reads urlMap.size().
        // bindViews must run before setupViews, which uses the bound containers.
        loadDefaultUrls();
        bindViews();
        setupViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Writes the current map one last time, including spinner choices for Production or
        // Staging that did not save on their own.
        saveUrls();
        super.onDestroy();
    }

    /**
     * The list order fixes the spinner positions: 0 Production, 1 Staging, 2 Custom. bindUrl and
     * onItemSelected rely on this mapping.
     */
    public void setupEnvironmentSpinner(Spinner spinner){
        List<String> environmentList = new ArrayList<>();
        environmentList.add("Production");
        environmentList.add("Staging");
        environmentList.add("Custom");

        environmentAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, environmentList);

        environmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(environmentAdapter);

    }

    /**
     * An inner class that reads urlMap directly with no copy, so changes to the map appear on the
     * next bind or notify.
     */
    public class UrlAdapter extends RecyclerView.Adapter<UrlAdapter.UrlViewHolder> {

        @Override
        public void onBindViewHolder(UrlViewHolder holder, int position) {
            holder.bindUrl(position);
        }

        @Override
        public UrlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_url_dialog, parent, false);

            return new UrlViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // One row per map entry; an empty map gives an empty list.
            return urlMap.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Keeps no holders of view type 0 in the shared pool. Holders leaving the cache are
            // thrown away, and new positions get freshly inflated rows, each with its own spinner
            // adapter.
            recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        }

        /**
         * Holds one row's views. Its listeners look up the entry through the holder's current
         * adapter position.
         */
        public class UrlViewHolder extends RecyclerView.ViewHolder {

            public AppCompatTextView titleView;

            public TextView editButton;

            public SwitchCompat httpsSwitch;

            public AppCompatEditText urlInput;

            public Spinner envSpinner;

            public UrlViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.url_key);
                editButton = itemView.findViewById(R.id.item_edit_button);
                httpsSwitch = itemView.findViewById(R.id.switch_isHttps);
                urlInput = itemView.findViewById(R.id.url_value);
                envSpinner = itemView.findViewById(R.id.spinner_environment);
                // Each row gets its own three-item spinner adapter, set up once when the holder is
                // created.
                setupEnvironmentSpinner(envSpinner);



            }


            /**
             * Sets the switch and spinner state before attaching their listeners, so those
             * programmatic changes do not write back through the listeners. index is the spinner
             * position bindUrl worked out.
             */
            private void bindEnvironment(final DebugServiceUrl serviceUrl, int index){
                httpsSwitch.setChecked(serviceUrl.isHttps());
                httpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Finds the entry by the holder's current adapter position instead of the
                        // serviceUrl parameter, so the switch edits whatever entry the row shows
                        // at click time.
                        DebugServiceUrl url = (DebugServiceUrl) urlMap.values().toArray()[getAdapterPosition()];

                        if (isChecked) {
                            buttonView.setText("isHttps");
                        } else {
                            buttonView.setText("isHttp");
                        }
                        // Changes only this entry; the header protocol switch is not updated to
                        // match.
                        url.setHttps(isChecked);

                        urlMap.put(url.getKey(), url);
                        saveUrls();
                    }
                });

                envSpinner.setSelection(index);
                envSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // position follows the list order in setupEnvironmentSpinner, and the
                        // entry is again looked up by the current adapter position.
                        final DebugServiceUrl url = (DebugServiceUrl) urlMap.values().toArray()[getAdapterPosition()];
                        switch (position) {
                            // Production and Staging update the map but do not save here;
                            // onDestroy or a later save writes them.
                            case 0:
                                urlInput.setEnabled(false);
                                url.setEnvironment(DebugServiceUrl.ENVIRONMENT_DEFAULT);

                                urlMap.put(url.getKey(), url);
                                break;

                            case 1:
                                urlInput.setEnabled(false);
                                url.setEnvironment(DebugServiceUrl.ENVIRONMENT_DEV);

                                urlMap.put(url.getKey(), url);
                                break;

                            // Custom enables editing, saves, and from then on lets the edit button
                            // store the text. The click listener keeps this url object and stays
                            // on the button after the row is bound again.
                            case 2:
                                urlInput.setEnabled(true);
                                url.setEnvironment(DebugServiceUrl.ENVIRONMENT_CUSTOM);

                                urlMap.put(url.getKey(), url);
                                saveUrls();

                                editButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Reads the input at click time, then saves the full map.
                                        url.setCustomUrl(urlInput.getText().toString());
                                        saveUrls();
                                        Toast.makeText(getActivity(), urlInput.getText().toString() + " has saved", Toast.LENGTH_SHORT).show();

                                    }
                                });
                                break;
                        }

                        // The input then shows what getUrlFor gives for the new environment. For
                        // example, choosing Staging on the catalog row shows getMeCatalogDevUrl().
                        urlInput.setText(getUrlFor(url));

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Clears the flag that bindUrl raised; the two run in one bind, so the flag is
                // only true for that bind.
                updatingUrls = false;
            }


            /**
             * Fills one row from the entry at position, raising updatingUrls first so that header
             * switch callbacks skip redraws until bindEnvironment clears it.
             */
            public void bindUrl(int position) {
                updatingUrls = true;
                final DebugServiceUrl url = (DebugServiceUrl) urlMap.values().toArray()[position];
                String customUrl = url.getCustomUrl();
                int index = 0;
                int environment = url.getEnvironment();
                titleView.setText(url.getTitle());
                // Removes the previous binding's listeners before state changes, so leftover
                // callbacks cannot write to another entry.
                httpsSwitch.setOnCheckedChangeListener(null);
                envSpinner.setOnItemSelectedListener(null);
                // Maps the environment to a spinner index. Custom shows the stored custom URL
                // directly. Any other value keeps index 0 and leaves the input text and enabled
                // state from the previous binding of this holder.
                switch (environment) {
                    case DebugServiceUrl.ENVIRONMENT_DEFAULT:
                        index = 0;
                        urlInput.setText(getUrlFor(url));
                        urlInput.setEnabled(false);
                        break;
                    case DebugServiceUrl.ENVIRONMENT_DEV:
                        index = 1;
                        urlInput.setText(getUrlFor(url));
                        urlInput.setEnabled(false);

                        break;
                    case DebugServiceUrl.ENVIRONMENT_CUSTOM:
                        index = 2;
                        urlInput.setText(customUrl);
                        urlInput.setEnabled(true);
                        break;
                }
                // Passes the index so the spinner selection matches the entry before its listener
                // is attached.
                bindEnvironment(url, index);
            }

        }

    }
}
