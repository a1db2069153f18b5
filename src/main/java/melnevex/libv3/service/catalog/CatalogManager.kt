/*
 * Fetches the catalog package and picks the catalog the app shows. The caller first sets context,
 * service and callback through the chaining setters. updateCatalogPackage then starts two
 * requests: a Retrofit call whose response is only logged, and a cached request through the
 * service's spice manager. On success the cached request passes its data to fillCountryCatalog.
 * That method stores the list in CatalogStore and chooses a catalog by country code or by the
 * server's default index. It then stores the choice and notifies the callback. Without a service,
 * only the first request runs.
 */
package melnevex.libv3.service.catalog

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import app.support.TaggedLog
import melnevex.lib.DisplayUtils
import melnevex.lib.ShareAndFileUtils
import melnevex.lib.download.ServiceUrls
import melnevex.lib.ookbeeme.service.ErrorData
import melnevex.lib.ookbeeme.service.ResultCallback
import melnevex.lib.ookbeeme.service.UserSessionManager
import melnevex.lib.ookbeeme.service.catalogapi.CatalogInfo
import melnevex.lib.ookbeeme.service.catalogapi.CatalogPackageCore
import melnevex.lib.storage.AppPreferences
import melnevex.lib.storage.SharedPreferenceUtils
import melnevex.lib.storage.files.BookFileStorage
import melnevex.libv3.ResourceIds
import melnevex.libv3.catalog.CatalogStore
import melnevex.libv3.servicemanager.ServiceObserveManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class CatalogManager {

    private var context: Context? = null

    /**
     * When this is null, selection still happens but nobody is told.
     */
    private var callback: CatalogManager.UpdateCallback? = null
    private var service: ServiceObserveManager? = null
    /**
     * Every catalog package load shares this one cache key.
     */
    private val catalogPackageKey = "key_catalog_package"

    interface UpdateCallback {
        fun onUpdated(resetEtag: Boolean)
    }

    fun setCallback(callback: CatalogManager.UpdateCallback?): CatalogManager {
        this.callback = callback
        return this
    }

    fun setContext(context: Context?): CatalogManager? {
        this.context = context
        return this
    }

    fun setService(service: ServiceObserveManager?): CatalogManager? {
        this.service = service
        return this
    }

    /**
     * resetEtag plays no part in either request; it is only passed on to the callback after a
     * catalog is selected.
     */
    fun updateCatalogPackage(resetEtag: Boolean) {
        Log.d("20210424", "CatalogManager updateCatalogPackage resetEtag: "+resetEtag)

        // The toast is only a warning; both requests are still sent when the network is down.
        if(context != null){
            if (!BookFileStorage.isNetworkAvailable(context)) {
                Toast.makeText(context,context!!.resources.getString(ResourceIds.StringIds.no_network), Toast.LENGTH_SHORT).show()
            }
        }


        // The first fragment starts with '?' and the second with '&', so they must be joined in
        // this order. With parental control on, this reads ?hideMature=true.
        var matureControl = "?hideMature=" + AppPreferences.isParentalControlOn(context)
        var showCatalogs = "&forceallvisible=" + ServiceUrls.debugFlag

        Log.d("20210424", "matureControl: "+matureControl)
        Log.d("20210424", "showCatalogs: "+showCatalogs)
        Log.d("20210424", "SharedPreferenceUtils.getEffetiveAppCode(mContext) : "+SharedPreferenceUtils.getEffectiveAppCode(context))

        val retrofit = Retrofit.Builder().baseUrl("https://api.github.com/") .build()

        var call = CatalogClient.getInstance().catalogApi.fetchCatalog()
        Log.d("20210424", "aaaaaa")
        call.enqueue(object : Callback<CatalogResponse> {
            override fun onResponse(call: Call<CatalogResponse>, response: Response<CatalogResponse>) {
                Log.d("20210424", "response.body(): "+response.body())
                Log.d("20210424", "response.message(): "+response.message())
                Log.d("20210424", "response.toString(): "+response.toString())
                // A missing body ends the callback early. A present body is only logged and never
                // stored.
                var catalogPackageResponse = response.body() ?: return

                Log.d("20210424", "catalogPackageResponse.getApiVersion(): "+catalogPackageResponse.apiVersion)
                Log.d("20210424", "catalogPackageResponse.getDefaultCatalogIndex(): "+catalogPackageResponse.defaultCatalogIndex)
                Log.d("20210424", "catalogPackageResponse.getData(): "+catalogPackageResponse.data.list.size)

                val gson = Gson()
            }

            // On transport failures the exception message is shown as a toast.
            override fun onFailure(call: Call<CatalogResponse>, t: Throwable) {
                Log.d("20210424", "Error t.getMessage(): "+t.message)
                Toast.makeText(context,t.message,Toast.LENGTH_SHORT).show()
            }
        })

        // The request is built even when service is null, but it is only loaded through the
        // service.
        var spiceRequest = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestCatalogPackage(matureControl, showCatalogs, SharedPreferenceUtils.getEffectiveAppCode(context), true, true)

        Log.d("20210424", "CatalogManager mService: "+service)
        if (null != service) {
            service!!.getSpiceManager().loadWithCache(spiceRequest, catalogPackageKey, -1,object : ResultCallback<CatalogPackageCore> {
                override fun onRequestSuccess(coreInfo: CatalogPackageCore) {
                    Log.d("20210424", "CatalogManager onRequestSuccess coreInfo: "+coreInfo)

                    fillCountryCatalog(coreInfo, resetEtag)
                }

                override fun onRequestFailure(error: ErrorData) {
                    Log.d("20210424", "CatalogManager onRequestFail error.getMessage: "+error.message)
                    Log.d("20210424", "CatalogManager onRequestFail error.getReason: "+error.reason)
                    Log.d("20210424", "CatalogManager onRequestFail error.getCode: "+error.code)
                    Log.d("20210424", "!BuffetUtils.isNetworkConnected(mContext): "+!BookFileStorage.isNetworkAvailable(context))
                    // In the offline case the stored JSON is only looked up. If nothing is stored,
                    // the method returns before the toasts. A stored value is not parsed and the
                    // method falls through to them.
                    if (!BookFileStorage.isNetworkAvailable(context)) {//offline mode
                        try {
                            val gson = Gson()

                            val jsonObj: String? = ShareAndFileUtils.getPreference("catalog_object_core", null)
                            Log.d("20210424", "CatalogManager onRequestFail jsonObj: "+jsonObj)

                            if (null == jsonObj) {
                                return;
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.d("20210424", "CatalogManager onRequestFail Exception: "+e)
                        }

                    }
                    // These two toasts appear on every failure except the offline case with no
                    // stored JSON.
                    Toast.makeText(context,"Check1",Toast.LENGTH_SHORT).show()
                    Toast.makeText(context,error.message,Toast.LENGTH_SHORT).show()
                }
            })
        }
        else {
            Log.d("20210424", "CatalogManager mService: null")
        }
    }

    /**
     * A user catalog's country code wins over the saved preference, and the server's default index
     * is used only when no code is found. Every path that finds nothing ends with an empty
     * CatalogInfo, so a non-null catalog is always stored.
     */
    private fun fillCountryCatalog(coreInfo: CatalogPackageCore?, resetEtag: Boolean) {
        Log.d("20210424", "fillterContry")
        if (null == coreInfo || null == coreInfo.getData()) {
            return;
        }
        // The list is stored before the size check. An empty list therefore still replaces the
        // stored one, but it leaves the selection and the callback untouched.
        CatalogStore.getInstance().setCatalogList(coreInfo.getData());
        if (null == coreInfo.getData() || coreInfo.getData().getList().size <= 0) {
            return;
        }

        var selectedCatalog: CatalogInfo? = null
        // context must be set before a successful load, because a null context throws here.
        val settingPrefs: SharedPreferences = melnevex.libv3.servicemanager.AppPreferences.getAppSettingsPrefs(context!!.applicationContext)
        var countryCode: String? = settingPrefs.getString("key_country_code", null)
        val userCatalog: CatalogInfo? = CatalogStore.getInstance().getUserCatalog()

        if (null != userCatalog) {
            // This overrides the saved setting even when the code is null, and a null code sends
            // selection down the default-index path.
            countryCode = userCatalog.countryCode
            onCountryChanged(countryCode)
        }

        if (null != countryCode) {
            TaggedLog.debug("catalog", "select catalog from user select")
            // Select catalog from Setting
            for (catalog in coreInfo.getData().getList()) {
                if (catalog.countryCode == countryCode) {
                    selectedCatalog = catalog
                    break
                }
            }
        } else {
            TaggedLog.debug("catalog", "select catalog from server")
            // select default catalog
            val defaultIndex: Int = coreInfo.getData().getDefaultCatalogIndex()
            // 200 means the index is usable; 0 and 2 are connection problems
            val status: Int = DisplayUtils.validateIndex(coreInfo.getData().getList(), defaultIndex)
            // Only this branch reads the list, so defaultIndex is never used without the status
            // check.
            if (status == 200) {
                selectedCatalog = coreInfo.getData().getList().get(defaultIndex)
            } else if (status != 0 && status != 2) {
                Toast.makeText(context, "Error content index is wrong.", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "Error connect to server please try again later.", Toast.LENGTH_SHORT).show()
                selectedCatalog = CatalogInfo()
            }
        }

        if (null == selectedCatalog) {
            selectedCatalog = CatalogInfo()
        }
        CatalogStore.getInstance().setSelectedCatalog(selectedCatalog);

        // onCountryChanged can run twice in one call: once for the user catalog and once here.
        if (null != selectedCatalog!!.countryCode) {
            onCountryChanged(selectedCatalog!!.countryCode)
        }

        if (null != callback) {
            callback!!.onUpdated(resetEtag);
        }
    }

    private fun onCountryChanged(countryCode: String?) {
    }

    fun reset() {

    }
}
