package app.library.model;

/**
 * A request to show the user a service message: its code and text.
 */
public class ServiceRequest {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
