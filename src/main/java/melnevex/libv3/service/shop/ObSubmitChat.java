/*
 * Sends one chat message about an item. The constructor keeps the text, sender, subject, item code
 * and content type. loadDataFromNetwork nests the first three under "message", adds the shared
 * token context and a prefixed itemId, posts the body, and returns the response as an untyped
 * Object.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObSubmitChat extends BaseRestRequest<Object> {

    private String _url, _appcode, _itemcode, _userId, _textChat, _subject;
    private int _init_type;

    public ObSubmitChat(String url, String appCode, int type, String itemCode, String userId, String textChat, String subject) {
        super(url, Object.class, appCode);
        this._url = url;
        this._appcode = appCode;
        this._itemcode = itemCode;
        this._userId = userId;
        this._textChat = textChat;
        this._subject = subject;
        this._init_type = type;
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {

        Map<String, Object> mapMessage = new HashMap<>();
        mapMessage.put("MessageText", this._textChat);
        mapMessage.put("Messager", this._userId);
        mapMessage.put("Subject", this._subject);

        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("message", mapMessage);
        reqParams.put("tokenContext", ObServiceContext.getInstance().getDataTokenContext());

        // Book, Disney book and novel types get the "bookcode_" prefix. Every other type value,
        // including unknown ones, falls to "issuecode_". For example, type BOOK with item code 123
        // sends itemId "bookcode_123".
        if (_init_type == ContentType.BOOK.getIntValue() || _init_type == ContentType.DISNEYBOOK.getIntValue() || _init_type == ContentType.NOVEL.getIntValue()) {
            reqParams.put("itemId", "bookcode_" + this._itemcode);
        } else {
            reqParams.put("itemId", "issuecode_" + this._itemcode);
        }
        return getCustomHeaderRest().postForObject(getUrl(), reqParams, Object.class);
    }
}
