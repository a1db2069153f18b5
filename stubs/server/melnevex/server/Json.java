package melnevex.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * stubs/server: small builders for the JSON answers of the app's server replacement (ordered maps
 * and lists that Jackson writes out).
 */
final class Json {

    private Json() {
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return map;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** The envelope of the account, user and library APIs: {apiVersion, data}. */
    static Map<String, Object> data(Object data) {
        return obj("apiVersion", "1", "data", data);
    }
}
