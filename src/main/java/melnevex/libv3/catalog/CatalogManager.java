/*
 * Fetches the catalog package from the server and picks the catalog the app shows. Callers set the
 * context, service and listener through the chained setters, then call updateCatalogPackage. That
 * method sends a Retrofit call whose reply is only logged, and also loads a catalog request
 * through the service's spice manager. A successful load, or an offline failure that finds a
 * package saved as JSON in preferences, goes to selectCatalog. selectCatalog stores the list and
 * the chosen catalog in the CatalogStore singleton, then notifies the listener.
 */
package melnevex.libv3.catalog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import melnevex.lib.DisplayUtils;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogInfo;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogPackageCore;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicemanager.AppPreferences;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.service.catalog.CatalogClient;
import melnevex.libv3.service.catalog.CatalogResponse;
import melnevex.libv3.service.catalog.RepoApi;

import app.support.TaggedLog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CatalogManager {

    /**
     * Cache key passed with the catalog package request to the spice manager's cached load.
     */
    private static final String CATALOG_PACKAGE_KEY = "key_catalog_package";

    private Context context;
    private ServiceObserveManager service;

    /**
     * Fired by selectCatalog once a catalog is stored as selected; needUpdate is the flag given to
     * updateCatalogPackage on success, and false when the catalog came from the offline JSON copy.
     */
    public interface CatalogSelectionListener {
        void onSelected(boolean needUpdate);
    }

    /**
     * Optional; when null, selection still happens but nobody is notified.
     */
    private CatalogSelectionListener listener;

    public CatalogManager setListener(CatalogSelectionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Needed before updateCatalogPackage, since both callbacks and selectCatalog use it for toasts
     * and preferences.
     */
    public CatalogManager setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Without a service, updateCatalogPackage builds the request but never loads it, so no catalog
     * is selected and the listener is not called.
     */
    public CatalogManager setService(ServiceObserveManager service) {
        this.service = service;
        return this;
    }


    /**
     * needUpdate is only carried through to the listener on a successful load; it does not change
     * the request itself.
     */
    public void updateCatalogPackage(boolean needUpdate) {
        Log.d("20210424" ,"CatalogManager updateCatalogPackage resetEtag: " + needUpdate);
        // Going offline only shows a toast; the requests below are still sent.
        if(context != null && !BookFileStorage.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getResources().getString(ResourceIds.StringIds.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
        // The parental-control setting becomes the hideMature value and the debug flag the
        // forceallvisible value; the second part starts with & because it follows the first in the
        // query string.
        String matureControl = "?hideMature=" + melnevex.lib.storage.AppPreferences.isParentalControlOn(context);
        String showCatalogs = "&forceallvisible=" + ServiceUrls.debugFlag;
        Log.d("20210424","matureControl: " + matureControl);
        Log.d("20210424","showCatalogs: " + showCatalogs);
        Log.d("20210424","SharedPreferenceUtils.getEffetiveAppCode(mContext) : " + SharedPreferenceUtils.getEffectiveAppCode(context));

        RepoApi repoApi = new Retrofit.Builder()
                .baseUrl("https://api.github.com/")
                .build()
                .create(RepoApi.class);

        // The reply to this call is logged and nothing more, so catalog selection depends only on
        // the spice request below.
        Call<CatalogResponse> catalogCall = CatalogClient.getInstance().getCatalogApi().fetchCatalog();
        Log.d("20210424","aaaaaa");
        catalogCall.enqueue(new Callback<CatalogResponse>() {
            @Override
            public void onFailure(Call<CatalogResponse> call, Throwable t) {
                Log.d("20210424","Error t.getMessage(): " + t.getMessage());
                // Shows the raw throwable message to the user.
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<CatalogResponse> call, Response<CatalogResponse> response) {
                Log.d("20210424","response.body(): " + String.valueOf(response.body()));
                Log.d("20210424","response.message(): " + String.valueOf(response.message()));
                Log.d("20210424","response.toString(): " + String.valueOf(response.toString()));

                // The body can be null on an unsuccessful HTTP response, so the calls below are
                // skipped then.
                CatalogResponse catalogPackageResponse = response.body();
                if (catalogPackageResponse == null) {
                    return;
                }
                Log.d("20210424","catalogPackageResponse.getApiVersion(): " + String.valueOf(catalogPackageResponse.getApiVersion()));
                Log.d("20210424","catalogPackageResponse.getDefaultCatalogIndex(): " + String.valueOf(catalogPackageResponse.getDefaultCatalogIndex()));
                Log.d("20210424","catalogPackageResponse.getData(): " + catalogPackageResponse.getData().getList().size());
                com.google.gson.Gson gson = new com.google.gson.Gson();
            }
        });


        // The mature filter, the visibility flag and the effective app code are passed together
        // with two flags fixed to true.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getCatalogApi()
                .requestCatalogPackage(matureControl, showCatalogs, SharedPreferenceUtils.getEffectiveAppCode(context), true, true);

        Log.d("20210424","CatalogManager mService: " + service);
        // The request is loaded only through the service's spice manager; see setService for the
        // null case.
        if(service != null) {
            service.getSpiceManager().loadWithCache(request, CATALOG_PACKAGE_KEY,
                    -1L, new ResultCallback<CatalogPackageCore>() {

                        // Falls back to a catalog package saved as JSON only when the device is
                        // offline; a server error while online just shows the toasts.
                        @Override
                        public void onRequestFailure(ErrorData error) {
                            Log.d("20210424","CatalogManager onRequestFail error.getMessage: " + error.getMessage());
                            Log.d("20210424","CatalogManager onRequestFail error.getReason: " + error.getReason());
                            Log.d("20210424","CatalogManager onRequestFail error.getCode: " + error.getCode());

                        Log.d("20210424","!BuffetUtils.isNetworkConnected(mContext): " + !BookFileStorage.isNetworkAvailable(context));
                        if (!BookFileStorage.isNetworkAvailable(context)) {
                            // load catalog cache from sharedPreference object
                            try {
                                com.google.gson.Gson gson = new com.google.gson.Gson();
                                // A null result means no copy was ever saved, so there is nothing
                                // to select.
                                String jsonObj = ShareAndFileUtils.getPreference("catalog_object_core", null);
                                Log.d("20210424", "CatalogManager onRequestFail jsonObj: " + jsonObj);
                                // Returning here leaves onRequestFailure entirely, so the toasts
                                // below are skipped in this case only.
                                if (jsonObj == null) {
                                    return;
                                }


                                CatalogPackageCore coreInfo = gson.fromJson(jsonObj, CatalogPackageCore.class);
                                Log.d("20210424","CatalogManager onRequestFail CatalogPackageCore: " + coreInfo.toString());

                                TaggedLog.debug("etag", "cannot connect network return cache catalog package from gson");
                                // false, because saved data is shown and no fresh update was
                                // received.
                                selectCatalog(coreInfo, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("20210424","CatalogManager onRequestFail Exception: " + e.toString());
                            }


                        }


                        // These run after a successful offline fallback too, so the user sees both
                        // toasts even when a saved catalog was selected.
                        Toast.makeText(context,"Check1",
                                Toast.LENGTH_SHORT).show();
                        Toast.makeText(context,error.getMessage(),
                                Toast.LENGTH_SHORT).show();

                        }

                        // Passes the caller's needUpdate through to selection and the listener.
                        @Override
                        public void onRequestSuccess(CatalogPackageCore coreInfo) {
                            Log.d("20210424","CatalogManager onRequestSuccess coreInfo: " + coreInfo.toString());

                            selectCatalog(coreInfo, needUpdate);

                        }
                    });

        } else {
            Log.d("20210424","CatalogManager mService: null");
        }

    }

    /**
     * Chooses the catalog by country code when one is known, otherwise by the server's default
     * index, and always ends with a non-null selected catalog once the list is non-empty.
     */
    private void selectCatalog(CatalogPackageCore coreInfo, boolean needUpdate) {
        Log.d("20210424" ,"fillterContry");
        // A null package or null data stores nothing and leaves the listener uncalled.
        if(coreInfo != null && coreInfo.getData() != null) {

            //save catalog list
            CatalogStore.getInstance().setCatalogList(coreInfo.getData());
            // An empty list is still saved to the store, but no catalog is selected and the
            // listener is not called.
            if(coreInfo.getData() != null && coreInfo.getData().getList().size() > 0) {

                SharedPreferences sharedPreferences = AppPreferences.getAppSettingsPrefs(context.getApplicationContext());
                String contrySelectCode = sharedPreferences.getString("key_country_code", null);
                CatalogInfo catalog = null;
                CatalogInfo prefCatalog = CatalogStore.getInstance().getUserCatalog();


                // The user's catalog country overrides the code saved in preferences.
                if (prefCatalog != null) {
                    contrySelectCode = prefCatalog.getCountryCode();
                    saveCountryCode(contrySelectCode);
                }
                // The first entry whose country equals the code wins; for code "AA" and countries
                // [BB, AA, AA], index 1 is chosen, and with no match catalog stays null until the
                // check below.
                if (contrySelectCode != null) {
                    TaggedLog.debug("catalog", "select catalog from user select");
                    for (CatalogInfo catalogInfo :
                            coreInfo.getData().getList()) {
                        if (catalogInfo.getCountryCode().equals(contrySelectCode)) {
                            catalog = catalogInfo;
                            break;
                        }
                    }
                } else {
                    TaggedLog.debug("catalog", "select catalog from server");
                    // validateIndex's result decides the case: 200 uses the index, 0 or 2 give an
                    // empty CatalogInfo, and any other code leaves catalog null.
                    int indexCatalog = coreInfo.getData().getDefaultCatalogIndex();
                    int errorCode = DisplayUtils.validateIndex(coreInfo.getData().getList(), indexCatalog);
                    if (errorCode == 200) {
                        catalog = coreInfo.getData().getList().get(indexCatalog);
                    } else if (errorCode == 0 || errorCode == 2) {
                        Toast.makeText(context, "Error connect to server please try again later.", Toast.LENGTH_SHORT).show();
                        catalog = new CatalogInfo();
                    } else {
                        Toast.makeText(context, "Error content index is wrong.", Toast.LENGTH_SHORT).show();
                    }

                }
                // Ensures a non-null selection so setSelectedCatalog can run a pending action.
                if (catalog == null)
                    catalog = new CatalogInfo();
                CatalogStore.getInstance().setSelectedCatalog(catalog);
                // Saved only when the chosen catalog carries a country code.
                if(catalog.getCountryCode() != null) {
                    saveCountryCode(catalog.getCountryCode());
                }
                if (listener != null) listener.onSelected(needUpdate);
            }
        }
    }

    private void saveCountryCode(String catalog) {
    }


}
