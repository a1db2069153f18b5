/*
 * Payload of bookmark and read-status replies, holding a success flag and a message; success
 * defaults to false.
 */
package melnevex.lib.shop.bookstore.catalog;

public class ActionResult {
    
    private boolean success;
    private String message;
    
    public String getMessage() {
        return message;
    }
    
    public boolean isSuccess() {
        return success;
    }
    
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    
}
