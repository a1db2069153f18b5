/*
 * A serializable holder for a widget's product reference. Jackson writes the id, kind and
 * magazineCode keys straight into private fields, and there are no setters, so the values come
 * only from deserialization.
 */
package melnevex.libv3.servicev4.shop.search.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class WidgetProductInfo implements Serializable {
    @JsonProperty("id")
    private String id;
    @JsonProperty("kind")
    private String kind;
    @JsonProperty("magazineCode")
    private String magazineCode;

    public String getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getMagazineCode() {
        return magazineCode;
    }
}
