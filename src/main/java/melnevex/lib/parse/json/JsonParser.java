package melnevex.lib.parse.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import melnevex.lib.parse.ParseException2;

public abstract class JsonParser<E> {

    // Unwraps an optional "d" envelope before parsing.
    public E parse(String jsonString) throws ParseException2 {
        // Accepts either a bare object or one wrapped as {"d": {...}}. A "d" that is not an object
        // leaves the outer object to be parsed as is.
        try {
            JSONObject all = new JSONObject(jsonString);
            JSONObject d = null;
            if (all.optJSONObject("d") != null) {
                d = all.getJSONObject("d");
            } else {
                d = all;
            }
            E p = parseObject(d);
            return p;
        } catch (JSONException e) {
            // Every JSON failure is rethrown as ParseException2.
            throw new ParseException2(e);
        }
    }

    protected abstract E parseObject(JSONObject jsonObject) throws JSONException;

    /**
     * Parses the array stored under key in the given JSON object string.
     */
    public List<E> parseListFrom(String jsonString, String key) throws ParseException2, JSONException {
        return parseArray(new JSONObject(jsonString), key);
    }

    /**
     * Every element of the array under key must be an object. A missing key or a non-object
     * element throws JSONException.
     */
    private List<E> parseArray(JSONObject all, String key) throws JSONException {
        List<E> dst = new ArrayList<E>();

        JSONArray d = all.getJSONArray(key);
        for (int i = 0; i < d.length(); i++) {
            JSONObject current = d.getJSONObject(i);
            dst.add(parseObject(current));
        }

        return dst;
    }

    /**
     * The list parser reads the array stored under "d" on the object passed in.
     */
    public JsonParser<List<E>> getListParser() {
        return new JsonParser<List<E>>() {
            @Override
            protected List<E> parseObject(JSONObject jsonObject) throws JSONException {
                return parseArray(jsonObject, "d");
            }
        };
    }

}
