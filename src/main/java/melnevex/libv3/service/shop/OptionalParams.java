/*
 * Holds one key/value pair mapped to the JSON fields "Key" and "Value".
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class OptionalParams implements Serializable {

    private static final long serialVersionUID = -7612243411484376550L;
    @JsonProperty("Key")
    private String _key;
    @JsonProperty("Value")
    private Object _value;

    public OptionalParams() {
    }

    public String getKey() {
        return this._key;
    }

    /**
     * The value is stored as an Object but returned cast to String. A non-string value, such as a
     * number, throws ClassCastException, and null returns null.
     */
    public String getValue() {
        return (String) this._value;
    }


    public OptionalParams(String key, Object value) {
        this._key = key;
        this._value = value;
    }
}
