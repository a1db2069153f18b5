/*
 * Turns text into reader data: a pipe-separated string becomes PageEntry objects, and a JSON array
 * of rectangles with a source becomes a ReaderSettings list. updateRegions then rewrites the
 * geometry of an already parsed list from a second JSON array, matching elements by position, so
 * that array must follow the same order.
 */
package app.storage;

import app.library.model.PageEntry;
import app.library.model.ReaderSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionParser {

    /**
     * Splits on a literal "|"; the -1 limit keeps trailing empty tokens, so "a|b|" gives three
     * entries, the last built from "", and "" gives one entry.
     */
    public static PageEntry[] parseSegments(String value, float videoRatio) {
        String[] tokens = value.split("\\|", -1);
        PageEntry[] segmentList = new PageEntry[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            segmentList[i] = new PageEntry(tokens[i], videoRatio);
        }
        return segmentList;
    }

    // Util function used to parse data of regions
    public static ArrayList<ReaderSettings> parseRegionList(String data) {
        // Empty input returns null rather than an empty list; null input throws
        // NullPointerException at equals.
        ArrayList<ReaderSettings> regions = new ArrayList<>();
        if (data.equals("")) {
            return null;
        }
        try {
            // Each element needs src, x, y, w and h; a missing key or wrong type throws
            // JSONException, caught below, which keeps the regions parsed so far.
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject rg = array.getJSONObject(i);
                ReaderSettings region = new ReaderSettings();
                region.setSrc(rg.getString("src"));
                region.setX(rg.getInt("x"));
                region.setY(rg.getInt("y"));
                region.setWidth(rg.getInt("w"));
                region.setHeight(rg.getInt("h"));
                // Records the element's position in the array.
                region.setIndex(i);
                // Nothing in this method clears handled; it is only set to true for sources
                // without this marker.
                if (!region.getSrc().contains(".___.svg")) {
                    region.setHandled(true);
                }
                regions.add(region);
            }
        } catch (JSONException ex) {
            // On a parse error the partial list is returned; it is empty if the text was not a
            // JSON array.
            ex.printStackTrace();
        }
        return regions;
    }

    /**
     * Overwrites x, y, w and h of regions[i] from element i and leaves src, index and handled
     * untouched. The array must not be longer than the list, because regions.get(i) would throw
     * IndexOutOfBoundsException, which is not caught; a shorter array updates only the leading
     * regions.
     */
    public static void updateRegions(ArrayList<ReaderSettings> regions, String data) {
        if (regions == null) {
            return;
        }
        if (regions.size() < 1) {
            return;
        }
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject rg = array.getJSONObject(i);
                regions.get(i).setX(rg.getInt("x"));
                regions.get(i).setY(rg.getInt("y"));
                regions.get(i).setWidth(rg.getInt("w"));
                regions.get(i).setHeight(rg.getInt("h"));
            }
        } catch (JSONException ex) {
            // A JSONException stops the update partway, so earlier regions keep their new values
            // and later ones keep their old values.
            ex.printStackTrace();
        }
    }
}
