/*
 * Carries one profile entry's title, description, sort order, MIME type, file URL and preview,
 * plus a session code, max items and total count set through setters. Jackson fills previewUrl and
 * previewSize from the short keys "pp" and "ps" and fileUrl from "fileUrl". The no-argument
 * constructor is the one Jackson uses to create instances.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserProfile{
    private int sortOrder;

    private String description;

    private String title;

    @JsonProperty("pp")
    private String previewUrl;
    @JsonProperty("ps")
    private String previewSize;
    private String mimeType;
    @JsonProperty("fileUrl")
    private String fileUrl;

    public UserProfile()
    {

    }
    /**
     * Sets only sourceId; every other field keeps its default until set.
     */
    public UserProfile(String sourceId)
    {
        this.sourceId = sourceId;
    }
    private String sourceId;

    /**
     * Returns the constant "0" for every instance.
     */
    public String getId(){
        return "0";
    }

    public String getSessionCode(){
        return sessionCode;
    }

    public int getMaxItems(){
        return maxItems;
    }

    public int getTotalCount(){
        return totalCount;
    }
    public String getMimeType(){
        return mimeType;
    }
    public String getPreviewUrl(){
        return previewUrl;
    }
    public String getPreviewSize(){
        return previewSize;
    }
    public String getFileUrl(){
        return fileUrl;
    }

    public String getDescription(){
        return description;
    }

    public String getTitle() {
        return title;
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    private String sessionCode;
    public void setSessionCode(String sessionCode){
        this.sessionCode = sessionCode;
    }

    private int maxItems;
    public void setMaxItems(int maxItems){
        this.maxItems = maxItems;
    }

    private int totalCount;
    public void setTotalCount(int total){
        this.totalCount = total;
    }
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * This is the only setter for the preview fields, so outside JSON binding the URL and size are
     * always set as a pair.
     */
    public void setPreview(String profileUrl, String imageSize){
        this.previewUrl = profileUrl;
        this.previewSize = imageSize;
    }

    public void setFileUrl(String fileUrl)
    {
        this.fileUrl = fileUrl;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setTitle(String title) { this.title = title;}
    public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder;}
}
