/*
 * Identifies one parent book listed in a book detail by id, code, name and cover URL. Its values
 * come only from JSON binding, since the class has no setters.
 */
package melnevex.libv3.servicev4.shop.detail.book.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class BookDetailParentBook implements Serializable {

    @JsonProperty("_Id")
    private int _Id;

    @JsonProperty("code")
    private String code;

    @JsonProperty("name")
    private String name;

    @JsonProperty("coverImageUrl")
    private String coverImageUrl;

    public String getCode() {
        return code;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getName() {
        return name;
    }

    public int get_Id() {
        return _Id;
    }
}
