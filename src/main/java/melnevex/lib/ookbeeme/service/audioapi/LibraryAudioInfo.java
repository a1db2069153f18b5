/*
 * Model of one audiobook in a user library, filled either by Jackson from JSON through the no-arg
 * constructor and field mappings, or by copying from a v3 ObAudioUserData or UserLibraryInfo
 * record. The chapter list has two views, getChapters/setChapters and the ListWrapper pair
 * getList/setList, and both read and write the same field, so a list stored through one is what
 * the other returns. Neither copy constructor sets chapters, so it stays null until set.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

public class LibraryAudioInfo implements ListWrapper<AudioTrackFile> {
    @JsonProperty("title")
    String title;

    @JsonProperty("coverImageUrl")
    String coverImageUrl;

    @JsonProperty("audioId")
    int audioId;

    @JsonProperty("issueDate")
    String issueDate;

    @JsonProperty("addedDate")
    String addedDate;

    /**
     * Bound to the "isRemove" key; the field drops the prefix, so the accessors are isRemove and
     * setRemove.
     */
    @JsonProperty("isRemove")
    boolean remove;

    @JsonProperty("author")
    String author;

    @JsonProperty("duration")
    int duration;

    @JsonProperty("narrator")
    String narrator;

    @JsonProperty("permissionLevel")
    int permissionLevel;

    /**
     * No default list is assigned, so this is null after either copy constructor or when the JSON
     * has no "chapters" key; callers must check before iterating.
     */
    @JsonProperty("chapters")
    List<AudioTrackFile> chapters;

    public String getAddedDate() {
        return addedDate;
    }

    public int getAudioId() {
        return audioId;
    }

    public String getAuthor() {
        return author;
    }

    public List<AudioTrackFile> getChapters() {
        return chapters;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public int getDuration() {
        return duration;
    }

    public String getIssueDate() {
        return issueDate;
    }

    /**
     * Returns the same chapters reference as getChapters, so ListWrapper callers and direct
     * callers share one list.
     */
    @Override
    public List<AudioTrackFile> getList() {
        return chapters;
    }

    public String getNarrator() {
        return narrator;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRemove() {
        return remove;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setChapters(List<AudioTrackFile> chapters) {
        this.chapters = chapters;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setNarrator(String narrator) {
        this.narrator = narrator;
    }

    @Override
    public void setList(List<AudioTrackFile> chapters) {
        this.chapters = chapters;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /**
     * Prints only the id, title, cover and date fields; author, narrator, duration, permission
     * level, remove flag and chapters are left out.
     */
    @Override
    public String toString() {
        return "AudioRetrieveLibraryInfo [audioId=" + audioId + ", title="
                + title + ", coverImageUrl=" + coverImageUrl + ", issueDate="
                + issueDate + ", addedDate=" + addedDate + "]";
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    
    //for construction from v3 api data
    public LibraryAudioInfo(ObAudioUserData audiobookUserData){
    	// Field-by-field copy from the v3 record; getAudiobookId fills audioId and getImageUrl
    	// fills coverImageUrl, while chapters is not copied.
    	audioId = audiobookUserData.getAudiobookId();
    	issueDate = audiobookUserData.getIssueDate();
    	addedDate = audiobookUserData.getAddedDate();
    	remove = audiobookUserData.isRemove();
    	author = audiobookUserData.getAuthor();
    	duration = audiobookUserData.getDuration();
    	narrator = audiobookUserData.getNarrator();
    	title = audiobookUserData.getTitle();
    	coverImageUrl = audiobookUserData.getImageUrl();
    	permissionLevel = audiobookUserData.getPermissionLevel();
    }
    
    /**
     * Copies from a UserLibraryInfo with renamed sources: the purchase date becomes addedDate, the
     * reader display title becomes title, getCoverUrl fills coverImageUrl and getAudioBookID fills
     * audioId; chapters is not copied.
     */
    public LibraryAudioInfo(UserLibraryInfo audiobookUserData){
    	audioId = audiobookUserData.getAudioBookID();
    	issueDate = audiobookUserData.getIssueDate();
    	addedDate = audiobookUserData.getPurchaseDate();
    	remove = audiobookUserData.isRemove();
    	author = audiobookUserData.getAuthor();
    	duration = audiobookUserData.getDuration();
    	narrator = audiobookUserData.getNarrator();
    	title = audiobookUserData.getDisplayTitleReader();
    	coverImageUrl = audiobookUserData.getCoverUrl();
    	permissionLevel = audiobookUserData.getPermissionLevel();
    }

    /**
     * Needed explicitly because declaring the copy constructors removes the implicit default one,
     * and Jackson needs a no-arg constructor to create the object before filling fields.
     */
    public LibraryAudioInfo() {
        super();
    }
}
