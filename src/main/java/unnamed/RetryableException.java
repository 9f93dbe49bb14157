package unnamed;

/** A server answered with an HTTP error code that may pass, such as 503 when it is full. */
public class RetryableException extends Exception {
    public final int code;

    public RetryableException(int code) {
        super("HTTP " + code);
        this.code = code;
    }
}
