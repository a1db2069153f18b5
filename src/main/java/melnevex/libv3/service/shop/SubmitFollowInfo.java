/*
 * Server reply to a follow or wish-list submission. It is read from JSON with the follow state, a
 * type tag from "__type", two attachment strings, a message and a numeric result code, and exposed
 * through getters only.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SubmitFollowInfo implements Serializable {

    private static final long serialVersionUID = 7160218458529859010L;
    @JsonProperty("IsFollow")
    private boolean _isfollow;
    @JsonProperty("__type")
    private String _type;
    @JsonProperty("AttachData")
    private String _attachdata;
    @JsonProperty("AttachData2")
    private String _attachdata2;
    @JsonProperty("Message")
    private String _message;
    /**
     * ResultCode reads as 0 and IsFollow as false when their keys are missing. An absent field
     * therefore looks the same as an explicit zero or false.
     */
    @JsonProperty("ResultCode")
    private int _resultcode;

    public SubmitFollowInfo() {
    }

    public String getAttachData() {
        return this._attachdata;
    }

    public String getAttachData2() {
        return this._attachdata2;
    }

    public boolean getIsFollow() {
        return this._isfollow;
    }

    public String getMessage() {
        return this._message;
    }

    public int getResultCode() {
        return this._resultcode;
    }

    public String getType() {
        return this._type;
    }


}
