/*
 * Holds one followed entry as a serializable Jackson bean. The keys Code, Id, Name and Type bind
 * to private fields, which plain getters and setters read and replace. Missing keys leave Id and
 * Type at 0 and Code and Name null.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GetUserFollowInfo implements Serializable{

    private static final long serialVersionUID = -1886229123309166215L;

    @JsonProperty("Code")
    private String _code;

    @JsonProperty("Id")
    private int _id;

    @JsonProperty("Name")
    private String _name;

    @JsonProperty("Type")
    private int _type;

    public String getCode() {
        return _code;
    }
    public int getId() {
        return _id;
    }
    public String getName() {
        return _name;
    }
    public int getType() {
        return _type;
    }

    public void setCode(String code){
        _code = code;
    }
    public void setId(int id){
        _id = id;
    }
    public void setName(String name){
        _name = name;
    }
    public void setType(int type){
        _type = type;
    }

}
