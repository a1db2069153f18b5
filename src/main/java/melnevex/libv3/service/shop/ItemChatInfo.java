/*
 * Holds one chat message about an item, read from JSON by Jackson: creation date, item name,
 * message text, sender, subject, user id and type, and a purchase flag. It offers getters only, so
 * values come solely from deserialization. Absent keys leave strings null, ints 0 and the flag
 * false.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ItemChatInfo implements Serializable{

    private static final long serialVersionUID = -4451170163473309248L;

    @JsonProperty("CreateDate")
    private String _createDate;

    @JsonProperty("ItemName")
    private String _itemName;

    @JsonProperty("MessageText")
    private String _messageText;

    @JsonProperty("Messager")
    private String _messager;

    /**
     * Bound to the key exactly as spelled, "MelnevexVeriflyPurchase"; renaming it to fix the
     * spelling stops it binding.
     */
    @JsonProperty("MelnevexVeriflyPurchase")
    private boolean _melnevexVeriflyPurchase;
    
    @JsonProperty("Subject")
    private String _subject;

    @JsonProperty("UserId")
    private int _userId;

    @JsonProperty("UserType")
    private int _userType;


    /**
     * The creation date stays the raw string from the JSON; nothing here parses or validates it.
     */
    public String getCreateDate() {
        return _createDate;
    }
    public String getItemName() {
        return _itemName;
    }
    public String getMessageText() {
        return _messageText;
    }
    public String getMessager() {
        return _messager;
    }
    public String getSubject(){
        return _subject;
    }
    public int getUserId() {
        return _userId;
    }
    public int getUserType() {
        return _userType;
    }
    public boolean isMelnevexVeriflyPurchase(){
        return _melnevexVeriflyPurchase;
    }
}
