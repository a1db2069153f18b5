/*
 * Lazily created singleton that checks event names against a fixed set and can copy string maps
 * into object maps. Its track methods consult the name check only when the key is non-empty.
 */
package melnevex.lib.analytic;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {
    private static EventTracker instance;

    public static EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    /**
     * True for seven names: the page enter, exit and zoom events and the four Discover categories.
     * A null name throws NullPointerException from the string switch.
     */
    private boolean isTrackedEvent(String eventName) {
        switch (eventName) {
            case "Page Entered":
            case "Page Exit":
            case "Page Zoomed":
            case "Discover:Books":
            case "Discover:Magazines":
            case "Discover:Audios":
            case "Discover:Disney":
                return true;
            default:
                return false;
        }
    }

    /**
     * Copies every entry into a new raw HashMap so the values are typed as Object. The input map
     * is left unchanged.
     */
    private Map<String, Object> toObjectMap(Map<String, String> map) {
        HashMap hashMap = new HashMap();
        for (String key : map.keySet()) {
            hashMap.put(key, map.get(key));
        }
        return hashMap;
    }

    /**
     * The key is checked first, so eventName is only looked up, and only needs to be non-null,
     * when the key is non-empty.
     */
    public void trackEvent(String key, String eventName) {
        if (!TextUtils.isEmpty(key)) {
            isTrackedEvent(eventName);
        }
    }

    public void trackEventWithParams(String key, String eventName, Map<String, String> map) {
        if (!TextUtils.isEmpty(key)) {
            isTrackedEvent(eventName);
        }
    }

    public void validateEvent(String key, String eventName) {
        TextUtils.isEmpty(key);
    }
}
