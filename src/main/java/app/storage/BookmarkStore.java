/*
 * Persists bookmarks and reading positions as JSON text through ContentStore, one file per key
 * string, with Gson doing both serialization and parsing. Bookmarks are kept as a map from ISBN to
 * a list of bookmarks, and reading positions as a map from a string id to ReadingPosition.
 * toggleBookmark adds or removes one bookmark in such a map and writes the whole map back, so
 * callers keep the map in memory and pass it in again on each toggle. loadBookmarks is the one
 * path that reads from DatabaseManager instead of a file.
 */
package app.storage;

import app.database.ContentStore;
import app.database.DatabaseManager;
import app.library.model.Bookmark;
import app.library.model.ReadingPosition;
import app.util.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BookmarkStore {
    private static final String TAG = Logger.tagFor(BookmarkStore.class);

    /**
     * Reads from the database rather than from the JSON files the other methods use.
     */
    public static List<Bookmark> loadBookmarks(String key, String collectionId) {
        return DatabaseManager.getInstance().getBookmarks(key, collectionId);
    }

    /**
     * Returns null when no file exists for the key, so callers must check; the ConcurrentHashMap
     * created first is discarded and the map returned is whatever type Gson builds.
     */
    public static Map<String, List<Bookmark>> loadBookmarkMap(String key) {
        Map<String, List<Bookmark>> bookmarkMap = new ConcurrentHashMap<>();
        String bookmarks = ContentStore.readTextFile(key);
        if (bookmarks == null) {
            return null;
        }
        Gson gson = new Gson();
        Type listType = new TypeToken<Map<String, List<Bookmark>>>() {
        }.getType();
        bookmarkMap = gson.fromJson(bookmarks, listType);
        return bookmarkMap;
    }

    /**
     * Unlike loadBookmarkMap this never returns null: a missing file, or JSON that parses to null,
     * yields a new map seeded with one ReadingPosition built from 0 and "init_element" under a
     * fixed id.
     */
    public static Map<String, ReadingPosition> loadNotes(String key) {
        Map<String, ReadingPosition> notes = new ConcurrentHashMap<>();
        String notesJson = ContentStore.readTextFile(key);
        if (notesJson == null) {
            notes.put("887e9de8-80ee-4839-b2cd-881b55b20045", new ReadingPosition(0, "init_element"));
            return notes;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, ReadingPosition>>() {
        }.getType();
        // Gson returns null for empty or whitespace-only text, which the check below catches.
        notes = gson.fromJson(notesJson, type);
        if (notes == null) {
            notes = new ConcurrentHashMap<>();
            notes.put("887e9de8-80ee-4839-b2cd-881b55b20045", new ReadingPosition(0, "init_element"));
        }
        return notes;
    }

    /**
     * Overwrites the whole file for the key; a null map is written as the JSON literal null, which
     * loadBookmarkMap then reads back as null.
     */
    public static void saveBookmarkMap(Map<String, List<Bookmark>> itemMap, String key) {
        Gson gson = new Gson();
        ContentStore.writeStringToFile(key, gson.toJson(itemMap));
    }

    public static void saveNotes(Map<String, ReadingPosition> itemMap, String key) {
        Gson gson = new Gson();
        ContentStore.writeStringToFile(key, gson.toJson(itemMap));
    }

    /**
     * If an equal bookmark is already listed under newMark's ISBN it is removed, otherwise newMark
     * is appended; then the map is saved under collectionId and returned. Toggling the same
     * bookmark twice restores the list to its earlier contents.
     */
    public static Map<String, List<Bookmark>> toggleBookmark(Map<String, List<Bookmark>> itemMap, Bookmark newMark, String collectionId) {
        // A null map, as loadBookmarkMap returns when no file exists, is replaced by a new map
        // holding just this bookmark.
        if (itemMap == null) {
            itemMap = new ConcurrentHashMap<>();
            List<Bookmark> markList = new ArrayList<>();
            markList.add(newMark);
            itemMap.put(newMark.getIsbn(), markList);
            saveBookmarkMap(itemMap, collectionId);
            return itemMap;
        }
        List<Bookmark> bookmarks = itemMap.get(newMark.getIsbn());
        // An ISBN with no list gets a new list below and is saved, as in the null-map case.
        if (bookmarks == null) {
            bookmarks = new ArrayList<>();
        }
        Bookmark existingBookmark = null;
        for (Bookmark mark : bookmarks) {
            // Matching uses Bookmark.equals, so the fields it compares decide what counts as the
            // same bookmark.
            if (mark.equals(newMark)) {
                existingBookmark = mark;
                break;
            }
        }
        if (existingBookmark != null) {
            Logger.debug(TAG, "found bookmark: " + existingBookmark.buildId());
            if (itemMap.containsKey(newMark.getIsbn())) {
                // remove also goes through equals and drops the first equal element, the same one
                // the loop found; a bookmark listed twice loses one copy per toggle.
                itemMap.get(newMark.getIsbn()).remove(newMark);
            }
        } else {
            Logger.debug(TAG, "not found bookmark, save it");
            if (itemMap.containsKey(newMark.getIsbn())) {
                // Appends to the list already in the map, mutating the caller's map in place.
                itemMap.get(newMark.getIsbn()).add(newMark);
            } else {
                List<Bookmark> markList = new ArrayList<>();
                markList.add(newMark);
                itemMap.put(newMark.getIsbn(), markList);
            }
        }
        // Every toggle rewrites the full file, not only the changed ISBN's list.
        saveBookmarkMap(itemMap, collectionId);
        return itemMap;
    }
}
