package app.util;

public class CodecException extends Exception {

    public CodecException(String message) {
        super(message);
    }
}
