package unnamed;

/** A failure that retrying cannot mend, such as no signed-in account or a refused token. */
public class FatalException extends Exception {
    public FatalException(String message) {
        super(message);
    }
}
