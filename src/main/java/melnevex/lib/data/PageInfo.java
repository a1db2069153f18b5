/*
 * Describes one page of a presentation: its presentation and source indices, name, size, thumbnail
 * file name, file path and revision, plus in-memory bitmaps that are transient and so never
 * written by Java serialization. Two JSON constructors read different key sets: one reads
 * capitalized keys with optional extras, the other only camelCase indices; parsePageInfoToJson
 * writes the camelCase indices with FilePath and Revision.
 */
package melnevex.lib.data;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PageInfo implements Serializable {
    private final static String KEY_FILENAME = "FileName";
    private final static String KEY_PRESENTSTATIONINDEX = "PresentationPageIndex";
    private final static String KEY_SOURCEPAGEINDEX = "SourcePageIndex";
    private final static String KEY_WIDTH = "Width";
    private final static String KEY_HEIGHT = "Height";
    private final static String KEY_FILEPATH = "FilePath";
    private final static String KEY_REVISION = "Revision";
    private final static String KEY_PAGENAME = "PageName";
    
    /**
     * The three JsonProperty names give Jackson camelCase keys for these fields; the other fields
     * carry no annotation.
     */
    @JsonProperty("presentationPageIndex")
    private int presentationPageIndex;
    
    @JsonProperty("sourcePageIndex")
    private int sourcePageIndex;
    
    @JsonProperty("pageName")
    private String mPageName;
    
    private int _width;
    private int _height;
    private String _thumbnailFile;
    /**
     * Set only through setSample; transient, so a deserialized copy holds null.
     */
    private transient Bitmap _sampleThumbnail = null;
    private String _pathFile;
    private int _revision;

    private transient Bitmap _bm;

    public int _res;

    public PageInfo() {
    }

    public Bitmap getBitmap() {
        return _bm;
    }

    public String getFilePath() {
        return _pathFile;
    }

    public int getHeight() {
        return _height;
    }
   
    public String getPageName() {
        return mPageName;
    }

    public int getPresentationPageIndex() {
        return presentationPageIndex;
    }

    public int getRevision() {
        return _revision;
    }

    public Bitmap getSample() {
        return _sampleThumbnail;
    }

    public int getSourcePageIndex() {
        return sourcePageIndex;
    }

    public String getThumbnailFile() {
        return _thumbnailFile;
    }

    public int getWidth() {
        return _width;
    }

    /**
     * Its index keys are the camelCase ones the two-argument constructor reads, not the
     * capitalized ones of the one-argument constructor.
     */
    public JSONObject parsePageInfoToJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("presentationPageIndex", presentationPageIndex);
            json.put("sourcePageIndex", sourcePageIndex);
            json.put(KEY_FILEPATH, _pathFile);
            json.put(KEY_REVISION, _revision);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public void setBitmap(Bitmap bm) {
        _bm = bm;
    }

    public void setFilePath(String path) {
        _pathFile = path;
    }

    public void setSample(Bitmap b) {
        _sampleThumbnail = b;
    }

    public void setSourcePageIndex(int sourcePageIndex) {
        this.sourcePageIndex = sourcePageIndex;
    }

    public void setThumbnailFile(String thumbnailFile) {
        _thumbnailFile = thumbnailFile;
    }

    /**
     * Reads only the two indices with optInt, so a missing or unparsable value gives 0; the
     * boolean does not change what is read.
     */
    public PageInfo(JSONObject json, boolean forServer) {
        
        presentationPageIndex = json.optInt("presentationPageIndex");
        sourcePageIndex = json.optInt("sourcePageIndex");
    }

    /**
     * A null object leaves every field at its default. Both indices are required: if either is
     * missing the JSONException is caught and printed, and every later field stays unset because
     * reading stops there.
     */
    public PageInfo(JSONObject data) {
     
        if (data == null)
            return;

        try {

            presentationPageIndex = data.getInt(KEY_PRESENTSTATIONINDEX);
            sourcePageIndex = data.getInt(KEY_SOURCEPAGEINDEX);

            // Optional keys are read only when present; the thumbnail file name comes from the
            // FileName key.
            if (data.has(KEY_FILENAME))
                _thumbnailFile = data.getString(KEY_FILENAME);

            if (data.has(KEY_WIDTH))
                _width = data.getInt(KEY_WIDTH);

            if (data.has(KEY_HEIGHT))
                _height = data.getInt(KEY_HEIGHT);

            if (data.has(KEY_FILEPATH))
                _pathFile = data.getString(KEY_FILEPATH);

            if (data.has(KEY_REVISION))
                _revision = data.getInt(KEY_REVISION);

            // optString gives an empty string rather than null when PageName is absent.
            mPageName = data.optString(KEY_PAGENAME);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
