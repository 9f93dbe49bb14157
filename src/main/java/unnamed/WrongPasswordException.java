package unnamed;

import java.io.IOException;

/** The archive's authentication tag did not match: a wrong passphrase or altered bytes. */
public final class WrongPasswordException extends IOException {
    public WrongPasswordException() {
        super("Wrong password");
    }
}
