/* Replacement for android-plist-parser (com.longevitysoft.android.xml.plist), which is not served: the <dict> value. */
package com.longevitysoft.android.xml.plist.domain;

import java.util.HashMap;
import java.util.Map;

public class Dict extends PListObject {

    public static final java.lang.String DOT = ".";

    private Map<java.lang.String, PListObject> configMap = new HashMap<java.lang.String, PListObject>();

    public Dict() {
        super(PListObjectType.DICT);
    }

    public Map<java.lang.String, PListObject> getConfigMap() {
        return configMap;
    }

    public void setConfigMap(Map<java.lang.String, PListObject> configMap) {
        this.configMap = configMap;
    }

    public void putConfig(java.lang.String key, PListObject value) {
        configMap.put(key, value);
    }

    /** Looks the key up, or walks a dotted path of nested dicts when the key itself is absent. */
    public PListObject getConfigurationObject(java.lang.String key) {
        PListObject found = configMap.get(key);
        if (found != null || key == null || !key.contains(DOT)) {
            return found;
        }
        Dict dict = this;
        java.lang.String[] parts = key.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            PListObject next = dict.configMap.get(parts[i]);
            if (!(next instanceof Dict)) {
                return null;
            }
            dict = (Dict) next;
        }
        return dict.configMap.get(parts[parts.length - 1]);
    }

    public String getConfiguration(java.lang.String key) {
        return (String) getConfigurationObject(key);
    }

    public String getConfigurationWithDefault(java.lang.String key, String defaultValue) {
        PListObject found = getConfigurationObject(key);
        return found == null ? defaultValue : (String) found;
    }

    public Integer getConfigurationInteger(java.lang.String key) {
        return (Integer) getConfigurationObject(key);
    }

    public Integer getConfigurationIntegerWithDefault(java.lang.String key, Integer defaultValue) {
        PListObject found = getConfigurationObject(key);
        return found == null ? defaultValue : (Integer) found;
    }

    public Array getConfigurationArray(java.lang.String key) {
        return (Array) getConfigurationObject(key);
    }
}
