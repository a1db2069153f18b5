/*
 * Book entry for search results that keeps its own mature-content flag, read from the JSON key
 * isMatureContent. Because both accessors are overridden, every call through this type reads and
 * writes this field, not any state held by MetaBookInfo.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaBookInfo;

public class SearchBookInfo extends MetaBookInfo {
    //override is matureContent flag
    @JsonProperty("isMatureContent")
    private boolean isMatureContent;

    @Override
    public boolean isMatureContent() {
        return isMatureContent;
    }

    @Override
    public void setIsMatureContent(boolean isMatureContent) {
        this.isMatureContent = isMatureContent;
    }
}
