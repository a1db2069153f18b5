/*
 * A serializable holder for a list of string-keyed records, a current position index and a
 * separate map of string parameters filled from a JSON object. Callers move through the records by
 * reading and writing the position themselves.
 */
package com.pelteno.insider.e;

import com.pelteno.insider.Insider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class RecordCursor implements Serializable {
    private ArrayList<HashMap<String, String>> records = new ArrayList<>();
    private int position = 0;
    private HashMap<String, String> params = new HashMap<>();

    public RecordCursor(ArrayList<HashMap<String, String>> _records) {
        this.records = _records;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Stores any int as given; no range check against the size of the record list is made here.
     */
    public void setPosition(int _position) {
        this.position = _position;
    }

    public void setRecords(ArrayList<HashMap<String, String>> _records) {
        this.records = _records;
    }

    /**
     * Copies each top-level key of data into params as a string. Repeated calls merge, and a later
     * value replaces an earlier one for the same key. If getString throws partway through, the
     * exception is logged and the keys already copied stay.
     */
    public void parseJson(JSONObject data) {
        try {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, data.getString(key));
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    public ArrayList<HashMap<String, String>> getRecords() {
        return records;
    }

    public HashMap<String, String> getParams() {
        return params;
    }
}
