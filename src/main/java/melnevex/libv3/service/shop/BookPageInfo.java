/*
 * Holds one entry of a book's page list as bound from JSON: a file name, a presentation index, a
 * source index and a revision. It has getters only, so nothing here changes the values after
 * binding.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class BookPageInfo implements Serializable {
    private static final long serialVersionUID = 760099194454119430L;

    @JsonProperty("FileName")
    private String _filename;
    @JsonProperty("PresentationPageIndex")
    private int _presentationpageindex;
    @JsonProperty("Revision")
    private int _revision;
    @JsonProperty("SourcePageIndex")
    private int _sourcepageindex;

    public String getFileName() {
        return _filename;
    }

    public int getPresentationPageIndex() {
        return _presentationpageindex;
    }

    public int getRevision() {
        return _revision;
    }

    public int getSourcePageIndex() {
        return _sourcepageindex;
    }
}
