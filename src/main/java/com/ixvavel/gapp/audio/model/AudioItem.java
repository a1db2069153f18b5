/*
 * Holds one audio track's display text, image URL, storage location and key, along with its
 * favorite, downloaded, local and encrypted flags, as a plain Serializable bean. Setters store
 * values unchanged with no checks, so strings stay null and flags stay false until set, and every
 * field goes through default Java serialization.
 */
package com.ixvavel.gapp.audio.model;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java computes one from the class shape when an instance is
 * serialized.
 */
public class AudioItem implements Serializable {
    private String source;
    private String title;
    private String album;
    private String artist;
    private String imageUrl;
    private boolean favorite;
    private boolean downloaded;
    private String isbn;
    private String sectionName;
    private String path;
    private String key;
    private boolean local;
    private boolean encrypted;

    public String getSource() {
        return source;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * The argument named filePath is stored as source, not path; getSource and getPath return
     * separate fields.
     */
    public void setSource(String filePath) {
        this.source = filePath;
    }

    public String getTitle() {
        return title;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setAlbum(String albumTitle) {
        this.album = albumTitle;
    }

    public void setArtist(String artistTitle) {
        this.artist = artistTitle;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }
}
