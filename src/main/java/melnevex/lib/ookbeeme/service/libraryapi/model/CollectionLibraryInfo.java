/*
 * Read-only Jackson model of one collection from the library API: its id, name, type, owning
 * account, timestamps and book entries. It has no setters, so values come only from
 * deserialization.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CollectionLibraryInfo {
    @JsonProperty("accountId")
    private int accountId;
    @JsonProperty("syncTimeUtc")
    private String syncTimeUtc;
    /**
     * Each element of the "details" array becomes a CollectionDetailInfo; only its JSON-mapped
     * fields are filled, so its parent link stays null and its status stays 0.
     */
    @JsonProperty("details")
    private List<CollectionDetailInfo> collectionDetailInfoList;
    @JsonProperty("id")
    private int id;
    @JsonProperty("collectionName")
    private String collectionName;
    @JsonProperty("collectionType")
    private int collectionType;
    @JsonProperty("dateCreatedUtc")
    private String dateCreatedUtc;

    public int getAccountId() {
        return accountId;
    }

    public List<CollectionDetailInfo> getCollectionDetailInfoList() {
        return collectionDetailInfoList;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public int getCollectionType() {
        return collectionType;
    }

    public String getDateCreatedUtc() {
        return dateCreatedUtc;
    }

    public int getId() {
        return id;
    }

    public String getSyncTimeUtc() {
        return syncTimeUtc;
    }
}
