/*
 * Turns catalog, book, audio and freemium records into UserLibraryInfo entries. Each public getter
 * looks up the item's code in the signed-in user's library database and returns the stored entry
 * if there is one; otherwise it builds a fresh entry from the record. The outcome of the latest
 * lookup is kept in instance state, so wasFoundInLibrary must be read right after the getter it
 * describes and before another lookup on the same instance. Fresh magazine, book and freemium
 * entries get an item type name from a content type id, then a numeric issue type from that entry.
 */
package melnevex.libv3.utilities;

import android.content.Context;

import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;

public class LibraryItemFactory {

    /**
     * True when the last find-or-create call returned a stored library entry, false when it built
     * a new one. It starts false.
     */
    private boolean fromLibrary = false;

    /**
     * Builds an unsaved entry for a catalog magazine. The subtitle fills both author and name, the
     * title fills the magazine, series and reader titles, and the magazine code doubles as the
     * series code. The entry is marked as not a la carte, not buffet and not mature.
     */
    private UserLibraryInfo createFromMagazine(int contentTypeId, MagazineInfo magazine, int permission) {
        UserLibraryInfo userLibraryInfo = new UserLibraryInfo();
        userLibraryInfo.setAuthor(magazine.getSubTitle());
        userLibraryInfo.setIsALaCarte(false);
        userLibraryInfo.setIsBuffet(false);
        userLibraryInfo.setMagazineName(magazine.getTitle());
        userLibraryInfo.setIssueCode(magazine.getIssueCode());
        userLibraryInfo.setCoverUrl(magazine.getImageUrl());
        userLibraryInfo.setMagazineCode(magazine.getMagazineCode());
        userLibraryInfo.setPermissionLevel(permission);
        userLibraryInfo.setDisplayTitleReader(magazine.getTitle());
        userLibraryInfo.setIsMatureContent(false);
        userLibraryInfo.setBookSeriesName(magazine.getTitle());
        userLibraryInfo.setBookSeriesCode(magazine.getMagazineCode());
        userLibraryInfo.setName(magazine.getSubTitle());
        // The Disney flag overrides the id: id 2 gives "Newspaper" unless isDisney is true, in
        // which case it gives "Disney".
        userLibraryInfo.setItemType(magazine.isDisney() ? "Disney" : itemTypeName(contentTypeId));
        // Maps the item type set above to an issue type number by checking the entry's type
        // predicates in order, and the first match wins. Books give 1, magazines 0, newspapers 2,
        // audio 3, Disney 5 and Skilllane 8, and anything unmatched falls back to 1.
        int type = 0;
        if (userLibraryInfo.isBookType()) {
            type = 1;
        } else if (userLibraryInfo.isMagazineType()) {
            type = 0;
        } else if (userLibraryInfo.isNewsPaperType()) {
            type = 2;
        } else if (userLibraryInfo.isAudioType()) {
            type = 3;
        } else if (userLibraryInfo.isDisney()) {
            type = 5;
        } else if (userLibraryInfo.isSkilllane()) {
            type = 8;
        } else type = 1;
        userLibraryInfo.setMagazineIssueType(type);
        // Format support is copied straight from the catalog record's flags.
        userLibraryInfo.setSupportPdf(magazine.isSupportsPdf());
        userLibraryInfo.setSupportEpub(magazine.isSupportsEpub());
        userLibraryInfo.setSupportIxvavel(magazine.isSupportsIxvavel());
        return userLibraryInfo;
    }

    /**
     * Has the same shape as the magazine builder, but fills fields from the book record and uses
     * the caller's permission level instead of one read from the record.
     */
    private UserLibraryInfo createFromBook(int contentTypeId, BookInfo book, int permission) {
        UserLibraryInfo userLibraryInfo = new UserLibraryInfo();
        userLibraryInfo.setAuthor(book.getAuthor());
        userLibraryInfo.setIsALaCarte(false);
        userLibraryInfo.setIsBuffet(false);
        userLibraryInfo.setMagazineName(book.getMagazineName());
        userLibraryInfo.setIssueCode(book.getIssueCode());
        userLibraryInfo.setCoverUrl(book.getCoverUrl());
        userLibraryInfo.setMagazineCode(book.getMagazineCode());
        userLibraryInfo.setPermissionLevel(permission);
        userLibraryInfo.setDisplayTitleReader(book.getDisplayTitleReader());
        userLibraryInfo.setIsMatureContent(false);
        userLibraryInfo.setBookSeriesName(book.getMagazineName());
        userLibraryInfo.setBookSeriesCode(book.getMagazineCode());
        userLibraryInfo.setName(book.getName());
        userLibraryInfo.setItemType(book.isDisney() ? "Disney" : itemTypeName(contentTypeId));
        int type = 0;
        if (userLibraryInfo.isBookType()) {
            type = 1;
        } else if (userLibraryInfo.isMagazineType()) {
            type = 0;
        } else if (userLibraryInfo.isNewsPaperType()) {
            type = 2;
        } else if (userLibraryInfo.isAudioType()) {
            type = 3;
        } else if (userLibraryInfo.isDisney()) {
            type = 5;
        } else if (userLibraryInfo.isSkilllane()) {
            type = 8;
        } else type = 1;
        userLibraryInfo.setMagazineIssueType(type);
        // The format flags come from the book's own PDF, EPUB and Ixvavel checks.
        userLibraryInfo.setSupportPdf(book.isPDFFormat());
        userLibraryInfo.setSupportEpub(book.isEpubFormat());
        userLibraryInfo.setSupportIxvavel(book.isIxvavelFormat());
        return userLibraryInfo;
    }

    /**
     * Builds an entry for a freemium widget item with the permission level fixed at 3 and PDF as
     * the only supported format. Unlike the other builders, it also copies the publisher id and
     * name.
     */
    private UserLibraryInfo createFromFreemium(WidgetFreemiumInfo freemium, boolean isDisney) {
        UserLibraryInfo userLibraryInfo = new UserLibraryInfo();
        userLibraryInfo.setAuthor(freemium.getSubTitle());
        userLibraryInfo.setIsALaCarte(false);
        userLibraryInfo.setIsBuffet(false);
        userLibraryInfo.setMagazineName(freemium.getTitle());
        userLibraryInfo.setIssueCode(freemium.getCode());
        userLibraryInfo.setCoverUrl(freemium.getCoverUrl());
        userLibraryInfo.setMagazineCode(freemium.getHeadCode());
        int mLevel = 3;
        userLibraryInfo.setPermissionLevel(3);
        userLibraryInfo.setDisplayTitleReader(freemium.getTitle());
        userLibraryInfo.setIsMatureContent(false);
        userLibraryInfo.setBookSeriesName(freemium.getTitle());
        userLibraryInfo.setBookSeriesCode(freemium.getHeadCode());
        userLibraryInfo.setName(freemium.getSubTitle());
        userLibraryInfo.setPublisherId(freemium.getPublisherId());
        userLibraryInfo.setPublisherName(freemium.getPublisherName());
        // The widget's content type string is parsed to a ContentType and its int value is named,
        // unless the caller marks the item as Disney.
        userLibraryInfo.setItemType(isDisney ? "Disney" : itemTypeName(ContentType.parseType(freemium.getContentType()).getIntValue()));
        int type = 0;
        if (userLibraryInfo.isBookType()) {
            type = 1;
        } else if (userLibraryInfo.isMagazineType()) {
            type = 0;
        } else if (userLibraryInfo.isNewsPaperType()) {
            type = 2;
        } else if (userLibraryInfo.isAudioType()) {
            type = 3;
        } else if (userLibraryInfo.isDisney()) {
            type = 5;
        } else if (userLibraryInfo.isSkilllane()) {
            type = 8;
        } else type = 1;
        userLibraryInfo.setMagazineIssueType(type);
        userLibraryInfo.setSupportPdf(true);
        userLibraryInfo.setSupportEpub(false);
        userLibraryInfo.setSupportIxvavel(false);
        return userLibraryInfo;
    }

    /**
     * Queries the library database opened for the current user id, where a stored entry takes
     * precedence over the catalog record. A new entry takes its permission from the magazine
     * itself.
     */
    private UserLibraryInfo findOrCreateFromMagazine(Context context, MagazineInfo magazine, int contentTypeId) {
        OrmUserLibraryDatabaseManager db = OrmUserLibraryDatabaseManager.getInstance(context, String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
        UserLibraryInfo userLibraryInfo = db.getUserLibraryInfoByIssueCode(magazine.getIssueCode());
        if (userLibraryInfo == null) {
            fromLibrary = false;
            return createFromMagazine(contentTypeId, magazine, magazine.getPermissionLevel());
        } else {
            fromLibrary = true;
            return userLibraryInfo;
        }
    }

    /**
     * Works as for magazines, but a new entry takes its permission from the caller.
     */
    private UserLibraryInfo findOrCreateFromBook(Context context, BookInfo book, int contentTypeId, int permission) {
        OrmUserLibraryDatabaseManager db = OrmUserLibraryDatabaseManager.getInstance(context, String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
        UserLibraryInfo userLibraryInfo = db.getUserLibraryInfoByIssueCode(book.getIssueCode());
        if (userLibraryInfo == null) {
            fromLibrary = false;
            return createFromBook(contentTypeId, book, permission);
        } else {
            fromLibrary = true;
            return userLibraryInfo;
        }
    }

    /**
     * The audio id serves as the issue code, and a new entry is built by the audio record itself
     * from the given type and permission.
     */
    private UserLibraryInfo findOrCreateFromAudio(Context context, AudioDetailJson.AudioDetailInfo audio, ContentType type, int permission) {
        OrmUserLibraryDatabaseManager db = OrmUserLibraryDatabaseManager.getInstance(context, String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
        UserLibraryInfo userLibraryInfo = db.getUserLibraryInfoByIssueCode(audio.getAudioId());
        if (userLibraryInfo == null) {
            fromLibrary = false;
            return audio.getUserLibraryIssueInfo(type, permission);
        } else {
            fromLibrary = true;
            return userLibraryInfo;
        }
    }

    /**
     * Looks up by the widget code. None of these find-or-create methods save a newly built entry
     * to the database.
     */
    private UserLibraryInfo findOrCreateFromFreemium(Context context, WidgetFreemiumInfo freemium, boolean isDisney) {
        OrmUserLibraryDatabaseManager db = OrmUserLibraryDatabaseManager.getInstance(context, String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
        UserLibraryInfo userLibraryInfo = db.getUserLibraryInfoByIssueCode(freemium.getCode());
        if (userLibraryInfo == null) {
            fromLibrary = false;
            return createFromFreemium(freemium, isDisney);
        } else {
            fromLibrary = true;
            return userLibraryInfo;
        }
    }

    /**
     * Each public getter only forwards to the matching find-or-create method, so each one updates
     * the found-in-library flag.
     */
    public UserLibraryInfo getMagazineLibraryInfo(Context context, MagazineInfo magazine, int contentTypeId) {
        return findOrCreateFromMagazine(context, magazine, contentTypeId);
    }

    public UserLibraryInfo getBookLibraryInfo(Context context, BookInfo book, int contentTypeId, int permission) {
        return findOrCreateFromBook(context, book, contentTypeId, permission);
    }

    public UserLibraryInfo getAudioLibraryInfo(Context context, AudioDetailJson.AudioDetailInfo audio, ContentType type, int permission) {
        return findOrCreateFromAudio(context, audio, type, permission);
    }

    public UserLibraryInfo getFreemiumLibraryInfo(Context context, WidgetFreemiumInfo freemium, boolean isDisney) {
        return findOrCreateFromFreemium(context, freemium, isDisney);
    }

    /**
     * Placeholder for an item that cannot be resolved: every text field is "N/A", the permission
     * and issue type are -1, and no format is supported. It does no database lookup, so it leaves
     * the found-in-library flag unchanged.
     */
    public UserLibraryInfo createNotAvailableInfo() {
        UserLibraryInfo u = new UserLibraryInfo();
        u.setAuthor("N/A");
        u.setIsALaCarte(false);
        u.setIsBuffet(false);
        u.setMagazineName("N/A");
        u.setIssueCode("N/A");
        u.setCoverUrl("N/A");
        u.setMagazineCode("N/A");
        u.setPermissionLevel(-1);
        u.setDisplayTitleReader("N/A");
        u.setIsMatureContent(false);
        u.setBookSeriesName("N/A");
        u.setBookSeriesCode("N/A");
        u.setName("N/A");
        u.setPublisherId("N/A");
        u.setPublisherName("N/A");
        u.setItemType("N/A");
        u.setMagazineIssueType(-1);
        u.setSupportPdf(false);
        u.setSupportEpub(false);
        u.setSupportIxvavel(false);
        return u;
    }

    /**
     * Reports only the most recent getter call on this instance.
     */
    public boolean wasFoundInLibrary() {
        return fromLibrary;
    }

    /**
     * Maps a content type id to its item type name. Ids 1, 2, 3, 5 and 8 have names, and any other
     * id, including 0, yields "Magazine".
     */
    private String itemTypeName(int typeId) {
        switch (typeId) {
            case 1:
                return "Book";
            case 2:
                return "Newspaper";
            case 3:
                return "Audio";
            case 5:
                return "Disney";
            case 8:
                return "Skilllane";
        }
        return "Magazine";
    }
}
