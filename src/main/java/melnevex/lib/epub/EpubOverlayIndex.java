/*
 * Indexes an OPF manifest given as JSON so that a content document's href can be mapped to the
 * href of its SMIL media overlay. The constructor fills two maps in one pass over
 * package.manifest.item, and getOverlayFor chains them. A JSONException, such as a missing
 * "package" object, ends parsing and keeps whatever entries were already added.
 */
package melnevex.lib.epub;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpubOverlayIndex {
    private Map<String, String> hrefToOverlay = new HashMap<>(); // href to media-overlay id
    private Map<String, String> idToHref = new HashMap<>(); // id to href

    public EpubOverlayIndex() {

    }

    /**
     * Makes two lookups: the href gives the item's media-overlay id, and that id gives the SMIL
     * item's href.
     */
    public String getOverlayFor(String href) {
        String overlayId = hrefToOverlay.get(href);
        return idToHref.get(overlayId);
    }

    public boolean isReady() {
        return ready;
    }

    private boolean ready;

    public EpubOverlayIndex(JSONObject opfManifestAsJson) {

        try {
            JSONArray manifest = opfManifestAsJson.getJSONObject("package").getJSONObject("manifest").getJSONArray("item");
            for (int i = 0; i < manifest.length(); i++) {
                JSONObject obj = manifest.optJSONObject(i);

                if (obj != null) {
                    String mime = obj.optString("media-type", null);

                    if (mime != null) {

                        // Matching uses contains, so a media-type with extra text around it still
                        // matches.
                        if (mime.contains("application/xhtml+xml")) {
                            hrefToOverlay.put(obj.optString("href", null), obj.optString("media-overlay", null));
                        } else if (mime.contains("application/smil+xml")) {
                            idToHref.put(obj.optString("id", null), obj.optString("href", null));
                        }
                    }

                }

            }

        } catch (JSONException e) {
        }


    }
}
