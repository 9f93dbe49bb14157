package unnamed;

import java.io.IOException;

/** Thrown before a download when the image folder's disk lacks the room it needs. */
public final class InsufficientSpaceException extends IOException {
    public InsufficientSpaceException(String message) {
        super(message);
    }
}
