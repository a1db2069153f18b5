package app.net.request;

/**
 * A failed API request: the HTTP status (-1 when there was no response) and a message.
 */
public class ApiError extends Exception {

    private final int statusCode;

    public ApiError(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public ApiError(Throwable cause) {
        super(cause);
        this.statusCode = -1;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "ApiError(" + statusCode + "): " + getMessage();
    }
}
