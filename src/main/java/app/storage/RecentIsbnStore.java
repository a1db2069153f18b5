/*
 * Stores the list as Gson JSON, XOR-encoded with a fixed key, in PrefsStore under the
 * membership-downloaded key. addRecentIsbn loads the list, returns early for an ISBN already
 * present, evicts at the cap, appends, and saves. Both load and save sort by timestamp ascending,
 * so index 0 is always the oldest entry. addRecentIsbn is synchronized on the class, so its
 * load-modify-save cycle cannot interleave with another call to it.
 */
package app.storage;

import app.database.DatabaseManager;
import app.library.model.Lane;
import app.util.FileStreams;
import app.util.Logger;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps a bounded, timestamp-sorted list of recently accessed ISBNs. When the limit is
 * reached, the oldest entry is dropped and its downloaded files are deleted.
 */
public class RecentIsbnStore {

    private static final String TAG = Logger.tagFor(RecentIsbnStore.class);

    // Maximum limit
    private static final int MAX_ENTRIES = 10;

    // A recently accessed item
    static class RecentIsbn implements Serializable {
        // The isbn of the recently accessed item
        @SerializedName("isbn")
        public String isbn;

        // The timestamp
        @SerializedName("ts")
        public long timestamp;

        /**
         * Used only for display, producing text such as {isbn:123, timestamp:5}.
         */
        @Override
        public String toString() {
            return "{isbn:" + isbn + ", timestamp:" + timestamp + "}";
        }
    }

    // Add a recently accessed ISBN
    public static synchronized void addRecentIsbn(String isbn) {
        // A null ISBN fails here.
        junit.framework.Assert.assertNotNull(isbn);

        Logger.debug(TAG, "Adding restriction");

        List<RecentIsbn> entries = loadEntries();

        Logger.debug(TAG, "Current restriction length: " + entries.size());

        // An ISBN already present keeps its original timestamp; adding it again neither refreshes
        // nor reorders it.
        RecentIsbn item = findEntry(isbn, entries);
        if (item != null) {
            Logger.debug(TAG, "Item already exist, don't need to add");
            return;
        }

        // At the MAX_ENTRIES cap of 10, entries[0], the smallest timestamp after loadEntries'
        // sort, is removed before the append, so the size stays at 10.
        if (entries.size() >= MAX_ENTRIES) {
            RecentIsbn deleteItem = entries.get(0);
            Lane finderItem = DatabaseManager.getInstance().getLaneByIsbn(deleteItem.isbn);
            // Files are deleted only when a lane with a path exists for that ISBN; the entry is
            // dropped either way.
            if (finderItem != null && finderItem.path != null) {
                FileStreams.deleteDirectory(finderItem.path);
            }
            entries.remove(deleteItem);
        }

        RecentIsbn newItem = new RecentIsbn();
        newItem.isbn = isbn;
        // A new entry gets the current time, the largest so far, so it sorts last.
        newItem.timestamp = System.currentTimeMillis();
        entries.add(newItem);

        saveEntries(entries);
    }

    // Find a recently accessed ISBN
    private static RecentIsbn findEntry(String isbn, List<RecentIsbn> entries) {
        // Entries parsed from JSON may be null or lack an isbn; both kinds are skipped.
        junit.framework.Assert.assertNotNull(entries);
        for (RecentIsbn entry : entries) {
            if (entry == null) {
                continue;
            }
            if (entry.isbn == null) {
                continue;
            }
            if (entry.isbn.equals(isbn)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Decodes by XORing the stored text with the key, then parses the JSON. Any exception, such as
     * the NullPointerException from xorEncode when nothing is stored yet, or malformed JSON,
     * resets the store to an empty list and saves it.
     */
    private static List<RecentIsbn> loadEntries() {
        List<RecentIsbn> entries = new ArrayList<RecentIsbn>();
        try {
            String string = PrefsStore.getMembershipDownloadedIsbns();
            String decodedString = DeviceCrypto.xorEncode(getSecretKey(), string);
            Gson gson = new Gson();
            entries = gson.fromJson(decodedString, new TypeToken<List<RecentIsbn>>() {
            }.getType());
        } catch (Exception ignore) {
            entries = new ArrayList<RecentIsbn>();
            saveEntries(entries);
        }

        // Equal timestamps compare as -1 in either order, so their relative order is not fixed by
        // timestamp; distinct timestamps end up oldest first.
        Collections.sort(entries, new Comparator<RecentIsbn>() {
            @Override
            public int compare(RecentIsbn arg0, RecentIsbn arg1) {
                return (arg0.timestamp > arg1.timestamp ? 1 : -1);
            }
        });

        return entries;
    }

    private static void saveEntries(List<RecentIsbn> entries) {
        // Sorted again before writing, so the stored list is oldest first.
        Collections.sort(entries, new Comparator<RecentIsbn>() {
            @Override
            public int compare(RecentIsbn arg0, RecentIsbn arg1) {
                return (arg0.timestamp > arg1.timestamp ? 1 : -1);
            }
        });

        Gson gson = new Gson();
        String jsonString = gson.toJson(entries);

        Logger.debug(TAG, "Save restriction: " + jsonString);
        // xorDecode here and xorEncode in loadEntries are the same XOR with the same key, so
        // reading reverses this write.
        PrefsStore.setMembershipDownloadedIsbns(DeviceCrypto.xorDecode(getSecretKey(), jsonString));
    }

    /**
     * The same key is used for reading and writing; data stored with one key is decoded with this
     * one.
     */
    private static String getSecretKey() {
        return "YOUR_ISBN_STORE_KEY";
    }
}
