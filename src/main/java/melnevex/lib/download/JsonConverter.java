/*
 * Turns JSON text into objects: subclasses supply parseCore for one JSON object, and parse wraps
 * it, turning any JSONException into a JsonConvertException. The list*Converter methods return
 * converters that read a named array and run this converter's parseCore on each element, so one
 * element parser also serves list responses.
 */
package melnevex.lib.download;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonConverter<E>
{
    /**
     * Converts one JSON object; may throw JSONException for missing or mistyped fields.
     */
    protected abstract E parseCore(JSONObject dataJSO) throws JSONException;

    /**
     * Example: {"d":[{...},{...}]} with key "d" gives a list of two items; an empty array gives an
     * empty list, and a missing key throws JSONException.
     */
    private List<E> parseArray(JSONObject jso,String description) throws JSONException
    {
        List<E> newArray = new ArrayList<E>();
        JSONArray jsData = jso.getJSONArray(description);
        for(int index = 0 ; index < jsData.length(); index++)
        {
            newArray.add(parseCore(jsData.getJSONObject(index)));
        }
        return newArray;
    }

    /**
     * Reads the array under key "d"; the returned converter's parse reports a missing key as
     * JsonConvertException.
     */
    public JsonConverter<List<E>> listConverter()
    {
        return new JsonConverter<List<E>>()
        {
            @Override
            protected List<E> parseCore(JSONObject data) throws JSONException {
                 return JsonConverter.this.parseArray(data,"d");
            }
        };
    }
    
    /**
     * Same as listConverter, reading the array under "GetBookInfosResult".
     */
    public JsonConverter<List<E>> listConverterBookInfoV3()
    {
        return new JsonConverter<List<E>>()
        {
            @Override
            protected List<E> parseCore(JSONObject data) throws JSONException {
                 return JsonConverter.this.parseArray(data,"GetBookInfosResult");
            }
        };
    }
    
    /**
     * Same as listConverter, reading the array under "GetMagazineIssueInfosResult".
     */
    public JsonConverter<List<E>> listConverterMagazineInfoV3()
    {
        return new JsonConverter<List<E>>()
        {
            @Override
            protected List<E> parseCore(JSONObject data) throws JSONException {
                 return JsonConverter.this.parseArray(data,"GetMagazineIssueInfosResult");
            }
        };
    }

    /**
     * Both invalid JSON text and failures inside parseCore come out as JsonConvertException.
     */
    public E parse(String data) throws JsonConvertException
    {
        try
        {
            JSONObject jso = new JSONObject(data);
            return parseCore(jso);
        }
        catch (JSONException je)
        {
            throw new JsonConvertException(je);
        }
    }

    /**
     * Parses the text and reads the array under description, reporting any JSON error as
     * JsonConvertException.
     */
    public List<E> parseArray(String data,String description) throws JsonConvertException
    {
        try
        {
            JSONObject jso = new JSONObject(data);
            return parseArray(jso,description);
        }
        catch (JSONException je)
        {
            throw new JsonConvertException(je);
        }
    }
}
