/*
 * Holds flags for whether a title supports PDF, EPUB and Ixvavel. Jackson reads them from API JSON
 * under the "supportsX" names. parseToJson and the JSONObject constructor round-trip them through
 * org.json under a different key set. All three flags default to false.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentFormats {
    /**
     * Keys of the org.json form, which differ from the Jackson names on the fields below.
     */
    private static final String SUPPORT_PDF = "supportPDF";
    private static final String SUPPORT_EPUB= "supportEpub";
    private static final String SUPPORT_IXVAVEL= "supportIxvavel";

    private int ID;

    @JsonProperty("supportsPdf")
    private boolean supportPdf = false;
    @JsonProperty("supportsEpub")
    private boolean supportEpub = false;
    @JsonProperty("supportsIxvavel")
    private boolean supportIxvavel = false;

    public ContentFormats() {

    }

    public boolean isSupportEpub() {
        return supportEpub;
    }

    public boolean isSupportIxvavel() {
        return supportIxvavel;
    }

    public boolean isSupportPDF() {
        return supportPdf;
    }

    public JSONObject parseToJson(){
        JSONObject supportFormat = new JSONObject();
        try {
            supportFormat.put(SUPPORT_PDF,supportPdf);
            supportFormat.put(SUPPORT_EPUB,supportEpub);
            supportFormat.put(SUPPORT_IXVAVEL,supportIxvavel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return supportFormat;

    }

    /**
     * Reads the keys in the order PDF, EPUB, Ixvavel and swallows the first JSONException, so the
     * flag that failed and all later ones stay false; for example, a missing supportEpub leaves
     * PDF read but EPUB and Ixvavel false.
     */
    public ContentFormats(JSONObject jsonObject){
        try {
            supportPdf = jsonObject.getBoolean(SUPPORT_PDF);
            supportEpub = jsonObject.getBoolean(SUPPORT_EPUB);
            supportIxvavel = jsonObject.getBoolean(SUPPORT_IXVAVEL);
        }catch (JSONException e){

        }
    }
}
