package melnevex.libv3.audio.library;

import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * Holds the library entry of the reader being opened, so the reader can take it up after start.
 */
public class ReaderCache {
    private static ReaderCache instance;

    private UserLibraryInfo libraryInfo;

    public static synchronized ReaderCache getInstance() {
        if (instance == null) {
            instance = new ReaderCache();
        }
        return instance;
    }

    public UserLibraryInfo getLibraryInfo() {
        return libraryInfo;
    }

    public void setLibraryInfo(UserLibraryInfo libraryInfo) {
        this.libraryInfo = libraryInfo;
    }
}
