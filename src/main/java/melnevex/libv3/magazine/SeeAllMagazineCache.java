/*
 * Holds the most recent magazine list fetched for the see-all screen and forwards each fetch
 * outcome to one registered listener. Both load and refresh send a request through
 * ServiceObserveManager. On success the response is stored before the listener hears of it, so
 * getMagazines called inside the callback already returns the new list. A failure leaves the
 * previous response in place. The shared instance is created lazily by getInstance, and each
 * setListener call replaces the earlier listener.
 */
package melnevex.libv3.magazine;

import android.text.format.DateUtils;

import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaMagazineCore;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaMagazineInfo;
import melnevex.libv3.servicemanager.ServiceObserveManager;

public class SeeAllMagazineCache {

    private final static String CACHE_KEY = "key_cache_seeall_magazine";

    private static SeeAllMagazineCache instance;

    private MetaMagazineCore cachedResponse;

    private ResultCallback<MetaMagazineCore> listener;

    private void fetchFromServer(ServiceObserveManager manager) {
        // The request carries the fixed cache key, the device id and a ten-minute duration: 10 ×
        // 60,000 ms = 600,000 ms.
        manager.requestMetaMagazine2(getCacheKey(), AppConfig.getInstance().getDeviceId(), DateUtils.MINUTE_IN_MILLIS * 10, new ResultCallback<MetaMagazineCore>() {
            @Override
            public void onRequestFailure(ErrorData errorData) {
                notifyFailure(errorData);
            }

            @Override
            public void onRequestSuccess(MetaMagazineCore response) {
                cachedResponse = response;
                notifySuccess(response);
            }
        });
    }

    // ---------------- instance logic ----------------
    public static SeeAllMagazineCache getInstance() {
        if (instance == null) {
            instance = new SeeAllMagazineCache();
        }
        return instance;
    }

    private void notifyFailure(ErrorData errorData) {
        if (listener != null) {
            listener.onRequestFailure(errorData);
        }
    }

    private void notifySuccess(MetaMagazineCore response) {
        if (listener != null) {
            listener.onRequestSuccess(response);
        }
    }

    // ---------------- methods ----------------

    public SeeAllMagazineCache load(ServiceObserveManager manager) {
        fetchFromServer(manager);

        return instance;
    }

    /**
     * Returns null, not an empty list, until a successful response with data has arrived, so
     * callers must check for null.
     */
    public List<MetaMagazineInfo> getMagazines() {
        if (cachedResponse != null && cachedResponse.getData() != null) {
            return cachedResponse.getData().getList();
        }

        return null;
    }

    /**
     * Both branches send the same request, so a refresh always goes to the service whatever is
     * cached.
     */
    public SeeAllMagazineCache refresh(ServiceObserveManager manager) {

        if (cachedResponse != null && cachedResponse.getData() != null && cachedResponse.getData().getList().size() > 0) {
            fetchFromServer(manager);
        } else {
            fetchFromServer(manager);
        }

        return instance;
    }

    public void setListener(ResultCallback<MetaMagazineCore> listener) {
        this.listener = listener;
    }

    public String getCacheKey() {
        return CACHE_KEY;
    }
}
