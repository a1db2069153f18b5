/*
 * Payload of account replies: a success flag and a message, plain fields that default to false and
 * null.
 */
package melnevex.lib.shop.bookstore.account;

public class StatusResult {
    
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
