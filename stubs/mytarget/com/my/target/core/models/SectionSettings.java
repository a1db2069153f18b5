// Stand-in for the myTarget SDK (com.my.target, old core.models API), which is not served: plain models.
package com.my.target.core.models;

import java.util.HashMap;
import java.util.Map;

public class SectionSettings extends BaseModel {
    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }
}
