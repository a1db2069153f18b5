/*
 * Serializable reading location made of a paragraph id and a position in it, mapped by Gson from
 * current_paragraph_id and current_position.
 */
package app.library.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class ReadingPosition implements Serializable {
    @SerializedName("current_paragraph_id")
    protected String paragraphId;

    @SerializedName("current_position")
    protected int position = 0;

    public ReadingPosition() {}

    public String getParagraphId() {
        return paragraphId;
    }

    public int getPosition() {
        return position;
    }

    public void setParagraphId(String id) {
        paragraphId = id;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Note the argument order: position comes first, then the paragraph id.
     */
    public ReadingPosition(int position, String paragraphId) {
        this.position = position;
        this.paragraphId = paragraphId;
    }
}
