/*
 * Success flag and message pair, plain fields with getters and setters and no other logic.
 */
package melnevex.lib.shop.bookstore.catalog;

public class BookmarkResult {
    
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
